/*
 * An expression that names a function by a single string.
 */
package cn.com.solbevel.java.bean.expression;

public class FunIdentifierBean extends ExpressionBean {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
