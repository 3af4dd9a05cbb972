/*
 * One mutable level of an element path: a name and a counter that starts at -1, both updated in
 * place through setters.
 */
package cn.com.solbevel.util;

public final class PathSegment {
	private String name;
	private int count;

	public PathSegment() {
		name = null;
		count = -1;
	}

	public void update(String name, int count) {
		this.name = name;
		this.count = count;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Joins the first depth names with slashes and drops the trailing slash: names a, b, c with
	 * depth 2 give "a/b", and depth 0 gives "".
	 */
	public static String joinPath(PathSegment[] path, int depth) {
		final StringBuilder sb = new StringBuilder();

		for (int i = 0; i < depth; ++i) {
			sb.append(path[i].toString());
			sb.append("/");
		}

		if (sb.length() == 0) {
			return "";
		}

		sb.setLength(sb.length() - 1);

		return sb.toString();

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
