/*
 * Joins the base label, the suffix and a supplementary marker with " / ". All three fields must be
 * non-null, and only the exact value "oui" adds "Supplétive".
 */
package fr.alvatix.aviation;


public final class RouteLabel {
    public String identifier;
    public String title;
    public String suffix;
    public String supplementary;
    public String baseLabel;

    public final String buildLabel() {
        String result = "";
        if (!this.baseLabel.equals("")) {
            result = this.baseLabel;
        }
        if (!this.suffix.equals("")) {
            result = StringFormat.builder(result).append(" / " + this.suffix).toString();
        }
        return this.supplementary.equals("oui") ? StringFormat.concat(result, " / Supplétive") : result;
    }



}
