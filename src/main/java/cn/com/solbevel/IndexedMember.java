/*
 * Read-only accessors for four string attributes of an indexed member.
 */
package cn.com.solbevel;

/**
 * A member of a class in the index: its name, value, target and source, as Coordinates holds them.
 */
public interface IndexedMember {

	String getName();

	String getValue();

	String getTarget();

	String getSource();
}
