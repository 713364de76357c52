package fr.alvatix.aviation;

/** A radio navaid (NavFixS + RadioNavS): type VORD, VORTAC, VOR or NDB; frequency as text. */
public final class Navaid {
    public String code = "";
    public String type = "";
    public String ident = "";
    public double latitude;
    public double longitude;
    public String frequency = "";
    public String name = "";
    public String fallbackName = "";
    public double distance;
}
