/*
 * Mutable holder for a name, type and value string, each null until set; it keeps Object's
 * equality and hashing.
 */
package cn.com.solbevel;

public class NameTriple {
	private String name;
	private String type;
	private String value;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
