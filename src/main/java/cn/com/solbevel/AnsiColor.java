/*
 * Maps each constant to an ANSI escape sequence; toString returns the raw sequence, so a constant
 * can be concatenated straight into console text.
 */
package cn.com.solbevel;

/**
 * ANSI console color definitions.
 */
public enum AnsiColor {
	RS("\33[31;1m"),
	GS("\33[32;1m"),
	YS("\33[33;1m"),
	BS("\33[34;1m"),
	MS("\33[35;1m"),
	CS("\33[36;1m"),
	E("\33[0m");

	private String code;

	AnsiColor(String code) { this.code = code; }

	public String getCode() { return code; }

	@Override
	public String toString() { return code; }
}
