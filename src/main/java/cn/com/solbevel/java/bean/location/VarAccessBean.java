/*
 * A location that names a variable by a single string.
 */
package cn.com.solbevel.java.bean.location;

public class VarAccessBean extends LocationBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
