/*
 * Thin wrappers over commons-lang3 StringUtils and commons-lang StringEscapeUtils, plus UTF-8
 * encoding, so that string handling goes through one class.
 */
package cn.com.solbevel.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang.StringEscapeUtils;

public class TextUtils {

	public static final String LINE_SEPARATOR = System.lineSeparator();

	public static boolean isBlank(String s) {
		return StringUtils.isBlank(s);
	}

	public static boolean isEmpty(String s) {
		return StringUtils.isEmpty(s);
	}

	public static String join(Iterable<?> parts, String separator) {
		return StringUtils.join(parts, separator);
	}

	public static String join(Object[] parts, String separator) {
		return StringUtils.join(parts, separator);
	}

	/**
	 * Splits at every separator, keeping empty parts.
	 */
	public static List<String> split(String s, char separator) {
		// "a,,b" gives [a, "", b] and ",a" gives ["", a]; the list returned is fixed-size.
		return Arrays.asList(StringUtils.splitPreserveAllTokens(s, separator));
	}

	/**
	 * Java string escapes, for printing a literal's text.
	 */
	public static String escape(String s) {
		return StringEscapeUtils.escapeJava(s);
	}

	public static String quote(String s) {
		// A null string prints as the bare word null, which sets it apart from the four-letter
		// string, printed in quotes.
		return s == null ? "null" : "\"" + escape(s) + "\"";
	}

	/**
	 * Trims and collapses each run of whitespace to one space.
	 */
	public static String normalize(String s) {
		return StringUtils.normalizeSpace(s);
	}

	public static byte[] toBytes(String s) {
		// The encoding is UTF-8 whatever the platform default is; a null string throws
		// NullPointerException.
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
