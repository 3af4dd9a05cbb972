/*
 * Turns strings into uppercase hex MD5 digests after removing all whitespace, with every call
 * sharing one MessageDigest under synchronization; a static flag makes hash return the stripped
 * text instead.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtil {
	private static final char[] HEX_DIGITS = 
		new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	private static MessageDigest md5Digest;
	static {
		try {
			md5Digest = MessageDigest.getInstance("MD5");
		} catch (final NoSuchAlgorithmException e) {
			ProjectLogger.fine("unable to instantiate MD5 algorithm");
		}
	}
	
	private static String stripWhitespace(final String string) {
		char[] chars = string.toCharArray();
		StringBuilder builder = new StringBuilder();
		for (char c : chars) {
			// isSpaceChar also catches Unicode spaces, such as the no-break space, that
			// isWhitespace skips.
			if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public static String toHex(final byte[] bytes) {
		StringBuilder stringBuilder = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			// Masking with 0xF undoes sign extension: byte 0xAF (-81) gives high nibble 0xA and
			// then low nibble 0xF, appending "AF".
			stringBuilder.append(HEX_DIGITS[(b >> 4) & 0xF]);
			stringBuilder.append(HEX_DIGITS[b & 0xF]);
		}
		return stringBuilder.toString();
	}

	/**
	 * Synchronized because every call reuses one stateful digest.
	 */
	public static synchronized String hash(final String string) {
		md5Digest.reset();
		// Don't hash it if it is an empty string.
		final String snew = stripWhitespace(string);
		// Input that is empty or holds only whitespace yields the fixed marker "<NULL>", before
		// the bypass flag is checked.
		if (snew.equals("")) {
			return "<NULL>";
		} else if (bypassHashing) {
			return snew;
		} else {
			final byte bytes[] = TextUtils.toBytes(stripWhitespace(string));
			return toHex(md5Digest.digest(bytes));
		}
	}
	
	public static boolean isBypassHashing() {
		return bypassHashing;
	}
	
	public static void setBypassHashing(boolean bypassHashing) {
		HashUtil.bypassHashing = bypassHashing;
	}
	
	/**
	 * When set, hash() returns the whitespace-stripped value without hashing it.
	 */
	private static boolean bypassHashing = false;

}
