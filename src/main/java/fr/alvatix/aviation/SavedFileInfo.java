/*
 * Record of seven text fields kept one per line, in a fixed order, in a file under
 * docMeteoFranceDir. The constructor reads those lines and toText writes the fields back in the
 * same order, so a saved record can be loaded again. buildFileName joins five of the fields
 * (folder and note are left out) with underscores and appends the given extension.
 */
package fr.alvatix.aviation;

public final class SavedFileInfo {
    public String title;
    public String code;
    public String kind;
    public String region;
    public String folder;
    public String date;
    public String note;

    public SavedFileInfo(String s) {
        String content = FileUtils.readTextFileIfExists(AppSettings.getInstance().docMeteoFranceDir.getPath() + "/" + s);
        if (content != null) {
            String[] lines = content.split("\n", -1);
            // With fewer than seven lines every field stays null; lines beyond the seventh are
            // ignored.
            if (lines.length >= 7) {
                this.title = lines[0];
                this.code = lines[1];
                this.kind = lines[2];
                this.region = lines[3];
                this.folder = lines[4];
                this.date = lines[5];
                this.note = lines[6];
            }
        }
    }

    public final String buildFileName(String s) {
        String s1 = this.title;
        String s2 = this.code;
        String s3 = this.kind;
        String s4 = this.region;
        String s5 = this.date;
        StringBuilder sb = new StringBuilder();
        sb.append(s1);
        sb.append("_");
        sb.append(s2);
        sb.append("_");
        sb.append(s3);
        sb.append("_");
        sb.append(s4);
        sb.append("_");
        sb.append(s5);
        return StringFormat.concat(sb, ".", s);
    }

    public final String buildFilePath(String s) {
        return AppSettings.getInstance().docMeteoFranceDir.getPath() + "/" + buildFileName(s);
    }

    public final String toText() {
        return this.title + "\n" + this.code + "\n" + this.kind + "\n" + this.region + "\n" + this.folder + "\n" + this.date + "\n" + this.note;
    }

    public SavedFileInfo() {
    }
}
