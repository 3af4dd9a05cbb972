/*
 * Tests and strips characters outside the XML 1.0 character ranges, one UTF-16 unit at a time.
 * Surrogate halves fall in no accepted range, so characters beyond the Basic Multilingual Plane
 * count as invalid and are removed.
 */
package cn.com.solbevel.util;

public class XmlChars {
	static boolean isValidString(String s) {
		for (int i = 0; i < s.length(); ++i) {
			if (!isValidChar(s.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	static String stripInvalidChars(String s) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if (isValidChar(c)) {
				sb.append(c);
			}
		}

		return sb.toString();
	}

	static boolean isValidChar(char c) {
		if (c >= 0x20 && c <= 0xD7FF) {
			return true;
		}

		if (c == '\n' || c == '\r' || c == '\t') {
			return true;
		}

		if (c >= 0xE000 && c <= 0xFFFD) {
			return true;
		}

		return false;
	}

}
