package cn.com.solbevel;

public class PathException2 extends Exception {
	public final String message;

	/**
	 * 创建新异常。
	 * @param message 异常消息。
	 */
	public PathException2(String message) {
		// The text is kept only in this field; getMessage() of the superclass stays null.
		this.message = message;
	}
}
