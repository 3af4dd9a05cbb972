package cn.com.solbevel;

import java.util.Comparator;

/**
 * Compares Strings with {@link NaturalOrderUtils#compare(String, String)}.
 */
class ForwardComparator implements Comparator {

	/**
	 * Compares two Strings according to
	 * {@link NaturalOrderUtils#compare(String, String)}.
	 */
	public final int compareStrings(String s1, String s2) {
		return NaturalOrderUtils.compare(s1, s2);
	}

	public int compare(Object o1, Object o2) {
		// Arguments that are not Strings throw ClassCastException, because the raw Comparator
		// accepts any Object.
		String s1 = (String) o1;
		String s2 = (String) o2;
		return this.compareStrings(s1, s2);
	}
}
