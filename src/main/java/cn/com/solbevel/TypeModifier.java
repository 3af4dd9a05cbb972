package cn.com.solbevel;

/**
 * 类型修饰符。
 * 
 *
 */
public enum TypeModifier {
	/** 数组。 */
	ARRAY("[]"),
	/** 引用。 */
	REFERENCE("&"),
	/** 指针。 */
	POINTER("*");

	private String suffix;

	/**
	 * No suffix ends with another, so declaration order does not change parsing.
	 */
	private TypeModifier(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * 返回类型后缀。
	 * 
	 * @return 类型后缀。
	 */
	public String getSuffix() {
		return suffix;
	}
}
