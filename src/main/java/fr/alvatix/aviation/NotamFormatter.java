/*
 * Turns raw NOTAM text into simple HTML for display. It grays the header reference, makes item
 * letters blue and bold, links SUP AIP references to documents found by DocumentationManager,
 * bolds the E) text and turns newlines into <br>. The steps depend on their order, because the E)
 * pattern expects the tags that the item-letter step has already inserted. The instance fields
 * hold parsed NOTAM data, but the static formatter reads none of them.
 */
package fr.alvatix.aviation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NotamFormatter {
    public static final Pattern headerPattern = Pattern.compile("^([A-Z]{4}-)?[A-Z][0-9]{4}/[0-9]{2}");
    public static final Pattern qLinePattern = Pattern.compile("[\\n\\s][QABCDEFG][)]\\s");
    public static final Pattern supAiracPattern = Pattern.compile("(SUP\\s*AIP\\s*|AIP\\s*SUP\\s*)(AIRAC\\s*|)([0-9]{2,3}/[0-9]{2})");
    /**
     * Flag 32 is DOTALL, so the E) text may span lines until F) or the end of input. The item
     * letters' highlighting tags around it are left out of the bold text.
     */
    public static final Pattern eLinePattern = Pattern.compile("[\\n\\s]E[)]\\s(?:</b></font>)?(.+?)(?:<font color=\"#4169E1\"><b>)?([\\n\\s]F[)]|$)", 32);

    public String reference;
    public boolean active;
    public long startTime;
    public long endTime;
    public boolean permanent;
    public short lowerLimit;
    public short upperLimit;
    public float latitude;
    public float longitude;
    public short radius;
    public String text;
    public boolean read;

    public static String formatText(String text) {
        Matcher matcher = headerPattern.matcher(text);
        if (matcher.find()) {
            // String.replace wraps every occurrence of the matched header, not only the match at
            // the start.
            text = text.replace(matcher.group(0), "<font color=\"#858585\"><b>" + matcher.group(0) + "</b></font>");
        }
        matcher = qLinePattern.matcher(text);
        // The matcher keeps scanning the original text, while each replacement applies to the new
        // string.
        while (matcher.find()) {
            text = text.replace(matcher.group(0), "<font color=\"#4169E1\"><b>" + matcher.group(0) + "</b></font>");
        }
        matcher = supAiracPattern.matcher(text);
        while (matcher.find()) {
            String group = matcher.group(0);
            // Group 3 is the number/year part of the reference, for example 123/21; the reference
            // becomes a link only when a document is found, with its file name as the target.
            Document document = DocumentationManager.getInstance().findDocumentByYearCode(matcher.group(3));
            if (document != null) {
                text = text.replace(group, "<a href=\"" + document.getFileName() + "\">" + group + "</a>");
            }
        }
        matcher = eLinePattern.matcher(text);
        if (matcher.find()) {
            // Only the first E) block is bolded, and only its inner text, so the blue tags around
            // the letter stay outside the bold.
            text = text.replace(matcher.group(1), "<b>" + matcher.group(1) + "</b>");
        }
        // Newlines are converted last so that the patterns above can still match on \n.
        return text.replace("\n", "<br>");
    }
}
