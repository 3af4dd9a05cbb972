/*
 * Exposes the name used to group items in name-keyed collections.
 */
package cn.com.solbevel;

public interface NamedItem {
	String name();
}
