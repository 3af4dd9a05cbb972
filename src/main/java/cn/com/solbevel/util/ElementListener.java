/*
 * Receives character data and attribute values along with the current element path and depth.
 */
package cn.com.solbevel.util;

public interface ElementListener {
	public void onCharacters(PathSegment[] path, int depth, char[] ch, int start, int length);

	public void onAttribute(PathSegment[] path, int depth, String name, String value);
}
