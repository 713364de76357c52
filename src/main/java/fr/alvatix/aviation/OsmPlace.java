/*
 * Plain holder for a place's name, code, coordinates and elevation; toString prints only the name
 * and coordinates.
 */
package fr.alvatix.aviation;

public final class OsmPlace
{
    public String name;
    public String code;
    public double latitude;
    public double longitude;
    public double elevation;
    
    
    @Override
    public String toString()
    {
        return "OsmPlace{" +
               "name='" + name + '\'' +
               ", latitude=" + latitude +
               ", longitude=" + longitude +
               '}';
    }
}
