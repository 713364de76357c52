package fr.alvatix.aviation;

/**
 * Sync state of an aircraft or navigation row, stored as text in the tag column and sent to the account server.
 */
public enum SDVfrApiTag {
    NEW("NEW"),
    PULL("PULL"),
    PUSH("PUSH"),
    REMOVE("REMOVE");

    private final String tag;

    SDVfrApiTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** The tag whose text is given; unknown or null text reads as NEW. */
    public static SDVfrApiTag fromString(String text) {
        for (SDVfrApiTag t : values()) {
            if (t.tag.equals(text)) {
                return t;
            }
        }
        return NEW;
    }
}
