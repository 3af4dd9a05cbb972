/*
 * Every compare overload ends in compare(Object, Object, int), which settles nulls first and then
 * calls compareTo. The list form walks both collections in step through that same method, and the
 * array form wraps its arrays as lists first. The many short methods are plain aliases that pass
 * their arguments straight through, so a change to a core method changes all of them.
 */
package cn.com.solbevel.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * Null-safe comparison, equality and cast helpers. The int argument of the compare methods is the
 * result when only the first value is null: 1 puts nulls last, -1 puts them first. With sizeFirst,
 * lists are ordered by size before their elements.
 */
public class CompareUtils {

	private static final Logger logger = Logger.getLogger(CompareUtils.class);

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object a, Object b, int nullOrder) {
		// Identity is checked first: two nulls, or the same object twice, give 0 before nullOrder
		// is looked at.
		if (a == b)
			return 0;
		if (a == null)
			return nullOrder;
		// The sign is negated so the order stays antisymmetric: compare(null, "x", 1) is 1 and
		// compare("x", null, 1) is -1.
		if (b == null)
			return -nullOrder;
		// A value that is not Comparable throws ClassCastException here.
		return ((Comparable) a).compareTo(b);
	}

	public static int compareNullable(Object a, Object b, int nullOrder) {
		return compare(a, b, nullOrder);
	}

	public static int compareNames(Object a, Object b, int nullOrder) {
		return compare(a, b, nullOrder);
	}

	public static int compareValues(Object a, Object b, int nullOrder) {
		return compare(a, b, nullOrder);
	}

	public static int compareList(Collection<?> a, Collection<?> b, int nullOrder, boolean sizeFirst) {
		if (a == b)
			return 0;
		if (a == null)
			return nullOrder;
		if (b == null)
			return -nullOrder;
		// With sizeFirst, [9] sorts before [1, 2] because it is shorter, whatever the elements
		// hold.
		if (sizeFirst && a.size() != b.size())
			return a.size() < b.size() ? -1 : 1;
		Iterator<?> i = a.iterator();
		Iterator<?> j = b.iterator();
		// Otherwise the elements are compared in pairs, each with the same nullOrder, and the
		// first difference decides.
		while (i.hasNext() && j.hasNext()) {
			int r = compare(i.next(), j.next(), nullOrder);
			if (r != 0)
				return r;
		}
		// A proper prefix sorts first: comparing [1, 2] with [1, 2, 3] leaves j with elements, so
		// the result is -1.
		return i.hasNext() ? 1 : (j.hasNext() ? -1 : 0);
	}

	public static int compareLists(Collection<?> a, Collection<?> b, int nullOrder, boolean sizeFirst) {
		return compareList(a, b, nullOrder, sizeFirst);
	}

	public static int compareAll(Collection<?> a, Collection<?> b, int nullOrder, boolean sizeFirst) {
		return compareList(a, b, nullOrder, sizeFirst);
	}

	public static int compareValues(Collection<?> a, Collection<?> b, int nullOrder, boolean sizeFirst) {
		return compareList(a, b, nullOrder, sizeFirst);
	}

	public static int compareAll(Object[] a, Object[] b, int nullOrder, boolean sizeFirst) {
		// A null array stays null, so the list form applies nullOrder to it.
		return compareList(a == null ? null : Arrays.asList(a), b == null ? null : Arrays.asList(b), nullOrder, sizeFirst);
	}

	public static int compare(Object[] a, Object[] b, int nullOrder, boolean sizeFirst) {
		return compareAll(a, b, nullOrder, sizeFirst);
	}

	public static boolean equal(Object a, Object b) {
		return Objects.equals(a, b);
	}

	public static boolean isEqual(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean areEqual(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean equalsSafely(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean nullSafeEquals(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean equalValues(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean isEqualList(Object a, Object b) {
		return equal(a, b);
	}

	public static boolean equalLists(Object a, Object b) {
		return equal(a, b);
	}

	/**
	 * Equal as multisets: the same elements as often, in any order.
	 */
	public static boolean equalsIgnoreOrder(Collection<?> a, Collection<?> b) {
		// Sizes are checked first. A null collection throws NullPointerException here;
		// sameElements avoids that by testing for null itself.
		if (a.size() != b.size())
			return false;
		// Each element of a removes one equal element from a copy of b, so counts matter: [x, x,
		// y] against [x, y, y] fails on the second x. The cost grows with the product of the
		// sizes.
		List<?> rest = new ArrayList<>(b);
		for (Object o : a) {
			if (!rest.remove(o))
				return false;
		}
		return true;
	}

	/**
	 * The same keys, each mapped to collections with the same elements in any order.
	 */
	public static boolean equalsIgnoreOrder(Map<?, ?> a, Map<?, ?> b) {
		if (!a.keySet().equals(b.keySet()))
			return false;
		for (Map.Entry<?, ?> e : a.entrySet()) {
			Object other = b.get(e.getKey());
			// Only values that are collections on both sides are compared ignoring order; any
			// other pair, nested maps included, must be equal as given.
			if (e.getValue() instanceof Collection && other instanceof Collection
					? !equalsIgnoreOrder((Collection<?>) e.getValue(), (Collection<?>) other)
					: !equal(e.getValue(), other))
				return false;
		}
		return true;
	}

	public static boolean sameElements(Collection<?> a, Collection<?> b) {
		return a == b || (a != null && b != null && equalsIgnoreOrder(a, b));
	}

	public static boolean sameContent(Collection<?> a, Collection<?> b) {
		return sameElements(a, b);
	}

	/**
	 * No check happens here because of erasure; a wrong type surfaces as ClassCastException where
	 * the caller uses the result.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object o) {
		return (T) o;
	}

	public static <T> T uncheckedCast(Object o) {
		return cast(o);
	}

	public static <T> T checked(Object o) {
		return cast(o);
	}

	public static <T> T of(Object o) {
		return cast(o);
	}

	public static <T> T unwrapValue(Object o) {
		return cast(o);
	}

	public static <T> T resolveBinding(Object o) {
		return cast(o);
	}

	public static <T> T nonNull(Object o) {
		// A null value throws NullPointerException before the unchecked cast.
		return cast(Objects.requireNonNull(o));
	}

	public static <T> T notNull(Object o) {
		return nonNull(o);
	}

	public static <T> T checkNotNull(Object o) {
		return nonNull(o);
	}

	public static <T> T requireNonNull(Object o) {
		return nonNull(o);
	}

	public static <T> T verify(Object o) {
		return nonNull(o);
	}

	/**
	 * Logs a value that a branch did not expect; the caller goes on with its own recovery.
	 */
	public static void reportUnexpected(Object o) {
		// This calls toString on the value, so that output goes into the log at warn level.
		logger.warn("Unexpected " + (o == null ? "null" : o.getClass().getName() + ": " + o));
	}

	public static void warnUnexpected(Object o) {
		reportUnexpected(o);
	}

	public static void unexpected(Object o) {
		reportUnexpected(o);
	}

	public static void reportUnknownType(Object o) {
		reportUnexpected(o);
	}

	public static void reportUnhandled(Object o) {
		reportUnexpected(o);
	}
}
