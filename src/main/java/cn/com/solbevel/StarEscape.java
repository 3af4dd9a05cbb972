package cn.com.solbevel;

/*
 * Escapes characters as '*' followed by four lowercase hexadecimal digits
 * of the character code, and reverses that escaping.
 */
public class StarEscape {

	/**                                                                
	 * Returns a String equivalent to argument s, but with '*' and every
	 * character other than tab, newline, carriage return, U+0020..U+D7FF
	 * and U+E000..U+FFFD replaced by its escape sequence.
	 * This method is the inverse of {@link #unescape(String)}.
	 */
	public static String escape(String s) {
		if (s == null) {
			return null;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (needsEscape(c)) {
				// A copy is made only once a character needs escaping. Otherwise s itself is
				// returned.
				StringBuffer sb = new StringBuffer(s.length() + 5);
				sb.append(s.substring(0, i));
				sb.append(StarEscape.ESCAPE_CHAR);
				appendHex(sb, c);
				for (++i; i < s.length(); ++i) {
					c = s.charAt(i);
					if (needsEscape(c)) {
						sb.append(StarEscape.ESCAPE_CHAR);
						appendHex(sb, c);
					} else {
						sb.append(c);
					}
				}

				return sb.toString();
			}
		}
		return s;
	}

	private static void appendHex(StringBuffer sb, char c) {
		for (int i = 12; i >= 0; i -= 4) {
			// Emits four hex digits, most significant first. For example, '*' (0x2A) becomes
			// "*002a".
			sb.append(StarEscape.HEX_DIGITS.charAt((c >>> i)%16));
		}
	}

	/**
	 * Returns a String equivalent to argument s, but with every
	 * escape sequence replaced with the character it represents.
	 * This method is the inverse of {@link #escape(String)}.
	 * If an escape sequence is malformed, s is returned unchanged.
	 */
	public static String unescape(String s) {
		if (s == null) {
			return null;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == StarEscape.ESCAPE_CHAR) {
				StringBuffer sb = new StringBuffer(s.length() + 5);
				sb.append(s.substring(0, i));
				++i;

				// If the escape is malformed, the whole input is returned unchanged and the
				// partial copy is discarded.
				int j = decodeHexChar(sb, s, i);
				if (i == j) {
					return s;
				}
				for (i = j; i < s.length(); ++i) {
					c = s.charAt(i);
					if (c == StarEscape.ESCAPE_CHAR) {
						j = decodeHexChar(sb, s, i+1);
						if (i+1 == j) {
							return s;
						}
						// the loop increment moves i on to j
						i = j - 1;
					} else {
						sb.append(c);
					}
				}

				return sb.toString();
			}
		}
		return s;
	}

	private static int decodeHexChar(StringBuffer sb, String s, int i) {
		// Fewer than four characters left counts as malformed. Only lowercase digits are accepted,
		// so "*002A" is not decoded.
		if (i + 4 > s.length()) {
			return i;
		}

		int val = 0;
		for (int j = i, k = i+4; j < k; j++) {
			char c = s.charAt(j);
			int x = StarEscape.HEX_DIGITS.indexOf(c);
			if (x < 0) {
				return i;
			}
			val = (val<<4)+x;
		}
		assert val >= 0 && val <= 0xFFFF: "value = " + val;
		sb.append((char) val);
		return i+4;
	}

	/**
	 * Auxiliary method to escape.
	 */
	private static boolean needsEscape(char c) {
		// Surrogates fall outside both ranges, so each half of a surrogate pair gets its own
		// escape.
		return (c == StarEscape.ESCAPE_CHAR)
			|| ((c != '\n') && (c != '\r') && (c != '\t')
					&& ((c < 0x20) || (c > 0xD7FF))
					&& ((c < 0xE000) || (c > 0xFFFD)));
	}

	private static final char ESCAPE_CHAR = '*'; 

	/**
	 * Lowercase hexadecimal digits.
	 */
	private static final String HEX_DIGITS = "0123456789abcdef";

}
