/*
 * Plain mutable holder for a name, description and type string.
 */
package fr.alvatix.aviation;

public final class TextHolder {
    public String name, description, type;
}
