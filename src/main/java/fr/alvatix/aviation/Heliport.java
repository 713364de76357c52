/*
 * Plain holder for one helistation record, with public mutable fields that callers set directly
 * and no behaviour of its own.
 */
package fr.alvatix.aviation;

/** A helistation (table HelistationS of SIA.s3db); code is its chart code (DOC_SIA). */
public final class Heliport {
    /**
     * Each text field starts as an empty string rather than null, so an unset value reads as
     * empty.
     */
    public String code = "";
    public String name = "";
    public double latitude;
    public double longitude;
    public int altitude;
    /**
     * Unlike the text fields, this has no initializer and stays 0 until a caller assigns it.
     */
    public double distance;
    public String status = "";
    public String ifr = "";
    public String night = "";
    public String fato = "";
    public String tlof = "";
    public String performanceClass = "";
    public String referenceHelicopter = "";
    public String rooftop = "";
    public String inhabitedArea = "";
    public String surface = "";
    public String openingHours = "";
    public String rescueService = "";
    public String lighting = "";
    public String operator = "";
    public String remark = "";
}
