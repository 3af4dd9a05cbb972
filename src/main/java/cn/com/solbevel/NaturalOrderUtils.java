package cn.com.solbevel;

import java.util.Comparator;

/**
 * Comparisons for Strings that use natural ordering.
 *
 * Runs of digits are compared by their numeric value rather than
 * character by character: leading zeros are skipped and a longer
 * run of digits sorts after a shorter one.
 *
 * @see #naturalComparator
 * @see #alternateComparator
 */
public final class NaturalOrderUtils {
	
	/**
	 * Determines whether two strings have identical natural ordering.
	 *
	 * Comparison is done using the method specified by @see #compare(String, String)
	 * 
	 * @param a   string to compare.
	 * @param b   another string to compare.
	 * @return  true if the strings are equal according to @see #compare(String, String)
	 */
	public static boolean isEqual (String a, String b) {
		// Neither string may be null.
		return compare(a,b) == 0;
	}

	/**
	 * Determines whether two strings are identical.
	 *
	 * @param a   string to compare.
	 * @param b   another string to compare.
	 * @return  true if a and b are equal strings.
	 */
	public static boolean strictEquals(String a, String b) {
	    // a must not be null; b may be.
	    return a.equals(b);
	}

	/** Compares two String lexically in a natural manner.
	 *
	 * Characters are compared one by one until the first difference.  If both
	 * differing characters are digits, leading zeros are skipped and the longer
	 * run of digits sorts after the shorter one; runs of the same length are
	 * ordered by their first differing digit.
	 *
	 * @param a   string a to compare.
	 * @param b   string b to compare.
	 * @return  &lt; 0 if a sorts before b, > 0 if a sorts after b, 0 if the strings are considered equal.
	 */
	public static int compare (String a, String b)
	{
		// Example: "a2" vs "a10" first differ at '2' and '1', but the run "10" is longer, so "a2"
		// sorts first (-1).
		final int a_len = a.length();
		final int b_len = b.length();

		int ai = 0;
		int bi = 0;
		char ca;
		char cb;
		int ci;

		// Skip the common prefix
		do
		{
			if (ai >= a_len)
			{
				// Only reached with ai equal to bi. The result is 0 when both strings end together
				// and negative when a is a prefix of b: "ab" vs "abc" gives -1.
				return bi - b_len;
			}
			if (bi >= b_len)
			{
				// b is a proper prefix of a, so a sorts after it.
				return 1;
			}
			ca = a.charAt(ai++);
			cb = b.charAt(bi++);
			ci = ca - cb;
		} while (ci == 0);

		// If they're digits, do more comparison work
		if (isDigit(ca) && isDigit(cb))
		{
			// If a's run holds only zeros up to its end, a sorts first. After skipping, ci
			// compares a's first nonzero digit with b's digit.
			if (ca == '0')
			{
				// Skip leading zeros of a
				do
				{
					if (!(ai < a_len && isDigit(ca = a.charAt(ai++))))
					{
						return -1;
					}
				} while (ca == '0');

				ci = ca - cb;
			}
			else if (cb == '0')
			{
				// Skip leading zeros of b
				do
				{
					if (!(bi < b_len && isDigit(cb = b.charAt(bi++))))
					{
						return 1;
					}
				} while (cb == '0');

				ci = ca - cb;
			}

			boolean ad, bd;

			// The longer run of digits sorts last
			do
			{
				// Both indexes advance together; whichever string still has a digit when the other
				// does not has the longer run. The last step also consumes one character past a
				// run.
				ad = ai < a_len && isDigit(a.charAt(ai++));
				bd = bi < b_len && isDigit(b.charAt(bi++));
			} while (ad && bd);

			if (ad) {
				return 1;
			} else if (bd) {
				return -1;
			}
			// Runs of equal length are decided by their first differing digit, and characters
			// after the runs are not compared. "a007" vs "a7" gives 0 here.
			return ci;
		}

		return ci;
	}

	/** Compares two String lexically in a natural manner.
	 *
	 * Works like {@link #compare(String, String)}, except that digit runs
	 * which compare equal are ordered by the positions reached in each string.
	 *
	 * @param a   string a to compare.
	 * @param b   string b to compare.
	 * @return   &lt; 0 if a sorts before b, > 0 if a sorts after b, 0 if the strings are considered equal.
	 */
	public static int compareLenient(String a, String b)
	{
		// Same walk as compare; only a tie on equal digit values is handled differently.
		final int a_len = a.length();
		final int b_len = b.length();

		int ai = 0;
		int bi = 0;
		char ca;
		char cb;
		int ci;

		// Skip the common prefix
		do {
			if (ai >= a_len)
			{
				return bi - b_len;
			}
			if (bi >= b_len)
			{
				return 1;
			}
			ca = a.charAt(ai++);
			cb = b.charAt(bi++);
			ci = ca - cb;
		} while (ci == 0);

		// If they're digits, do more comparison work
		if (isDigit(ca) && isDigit(cb)) {
			if (ca == '0') {
				// Skip leading zeros of a
				do {
					if (!(ai < a_len && isDigit(ca = a.charAt(ai++)))) {
						return -1;
					}
				} while (ca == '0');

				ci = ca - cb;
			} else if (cb == '0') {
				// Skip leading zeros of b
				do {
					if (!(bi < b_len && isDigit(cb = b.charAt(bi++)))) {
						return 1;
					}
				} while (cb == '0');

				ci = ca - cb;
			}

			boolean ad;
			boolean bd;

			// The longer run of digits sorts last
			do {
				ad = ai < a_len && isDigit(a.charAt(ai++));
				bd = bi < b_len && isDigit(b.charAt(bi++));
			} while (ad && bd);

			if (ad)
			{
				return 1;
			}
			else if (bd)
			{
				return -1;
			}
			// With equal digit values, the string that used more characters, for example through
			// leading zeros, sorts after: "a007" vs "a7" gives 4 - 2 = 2.
			return ci == 0 ? ai - bi : ci;
		}

		return ci;
	}

	/**
	 * Only ASCII digits count; other Unicode digits compare as plain characters.
	 */
	private static boolean isDigit(final char c) {
		return c >= '0' && c <= '9';
	}

	
	/** Natural ordering comparator */
	public static final Comparator<String> naturalComparator = new ForwardComparator();
	
	/** Natural order reversing comparator */
	public static final Comparator<String> alternateComparator = new ReverseComparator();
}
