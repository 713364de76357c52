package fr.alvatix.aviation;

import java.util.ArrayList;

/**
 * Une classe qui a pour responsabilité d'encapsuler un élément de notice.
 */
public final class NoticeItem {
    public String title;
    public String code;
    public ArrayList items;
    public String text;
    public String type;
    public String date;
    public String labelLatitude;
    public String labelLongitude;

    /**
     * Entries in text are separated by "##". For example, "A##B" prints as "A. B." followed by a
     * dashed separator. text must be non-null, and a null title prints as "null".
     */
    @Override
    public final String toString() {
        return title + "\n\n" + text.replace("##", ". ") + ".\n"
                + "----------------------------" + "\n\n";
    }
}
