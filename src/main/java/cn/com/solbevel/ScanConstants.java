/*
 * Holds one private string constant, a dash separator.
 */
package cn.com.solbevel;

public class ScanConstants {
	private static final String SEPARATOR = "-";
}
