/*
 * Plain holder for four public string fields, with no behaviour.
 */
package fr.alvatix.aviation;

public final class DocumentInfo {
	public String name;
	public String path;
	public String description;
	public String code;
}
