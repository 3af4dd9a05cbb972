/*
 * A checked exception whose text is read from the public message field.
 */
package cn.com.solbevel;

public class DuplicateIidException extends Exception {
	public final String message;

	/**
	 * 创建新异常。
	 * @param message 异常消息。
	 */
	public DuplicateIidException(String message) {
		// The text is kept only in this field; getMessage() of the superclass stays null.
		this.message = message;
	}
}
