/*
 * Interned record of tags to add (positive) and tags to remove (negative). The list-based
 * factories build an ordered list of signed tags and pass it through of, where a later entry
 * overrides an earlier one of opposite sign. Deserialized copies go through the interner as well.
 * applyTo removes the negatives and then adds the positives, and the getters hand out new TagSets
 * rather than the fields.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SignedSet implements Diff, Serializable{
	private static final Interner<SignedSet> INTERNER = new Interner<SignedSet>();

	/**
	 * 空的有符号标签集合
	 */
	public static final SignedSet EMPTY2 = of(Collections.<SignedTag>emptyList());

	/**
	 * Makes a new SignedSet from a list of SignedTags.
	 */
	public static SignedSet of(List<SignedTag> entries) {
		// Every list-based factory ends here, so each result has been passed through INTERNER.
		return INTERNER.intern(new SignedSet(entries));
	}

	/**
	 * ss2's entries come last, so ss2 wins where the two disagree: ss1 {+a} with ss2 {-a} gives
	 * {-a}.
	 */
	public static SignedSet concat(SignedSet ss1, SignedSet ss2) {
		ArrayList<SignedTag> arrayList = new ArrayList<SignedTag>(ss1.size() + ss2.size());
		arrayList.addAll(ss1.entries());
		arrayList.addAll(ss2.entries());
		return of(arrayList);
	}

	/**
	 * st is added last, so it overrides an opposite entry for the same tag in ss.
	 */
	public static SignedSet append(SignedSet ss, SignedTag st) {
		ArrayList<SignedTag> arrayList = new ArrayList<SignedTag>(ss.size() + 1);
		arrayList.addAll(ss.entries());
		arrayList.add(st);
		return of(arrayList);
	}

	/**
	 * Order is toplus, then ss, then tominus, so tominus overrides both and ss overrides toplus.
	 * For example, toplus {a} with ss {-a} gives {-a}.
	 */
	public static SignedSet combine(TagSet toplus, SignedSet ss, TagSet tominus) {
		ArrayList<SignedTag> arrayList = new ArrayList<SignedTag>(toplus.size() + ss.size() + tominus.size());
		for (Tag t : toplus) {
			arrayList.add(new SignedTag(Sign.PLUS, t));
		}
		arrayList.addAll(ss.entries());
		for (Tag t : tominus) {
			arrayList.add(new SignedTag(Sign.MINUS, t));
		}
		return of(arrayList);
	}

	/**
	 * Takes both sets as given with no overriding, so a tag may sit in both; applyTo then leaves
	 * it present.
	 */
	public static SignedSet ofSets(TagSet positive, TagSet negative) {
		return INTERNER.intern(new SignedSet(positive, negative));
	}

	// For deserialization
	private Object readResolve() {
		return INTERNER.intern(this);
	}

	/*
	 * To prevent anything cancelling out, an entry in one set will override
	 * an entry of opposite sign in the other.
	 */
	private SignedSet(List<SignedTag> list) {
		TagSet positive = new TagSet();
		TagSet negative = new TagSet();
		for (SignedTag signedTag : list) {
			TagSet target = (signedTag.getSign() == Sign.PLUS) ? positive : negative;
			TagSet antiTarget = (signedTag.getSign() == Sign.PLUS) ? negative : positive;
			antiTarget.remove(signedTag.getTag());
			target.add(signedTag.getTag());
		}
		// Empty results are replaced by the shared TagSet.EMPTY.
		this.positive = (positive.isEmpty() ? TagSet.EMPTY : positive);
		this.negative = (negative.isEmpty() ? TagSet.EMPTY : negative);
	}

	private SignedSet(TagSet positive, TagSet negative) {
		this.positive = (positive.isEmpty() ? TagSet.EMPTY : positive);
		this.negative = (negative.isEmpty() ? TagSet.EMPTY : negative);
	}

	/**
	 * True when positive and negative share no tag. The work is done on a copy so this set's
	 * positive tags stay untouched.
	 */
	private boolean cancelsOut() {
		TagSet copy = new TagSet(positive);
		copy.retainAll(negative);
		return copy.isEmpty();
	}

	/**
	 * Returns number of tags removed/added by this SignedSet.
	 */
	public int size() {
		// Equals the entry count when the sets are disjoint; a tag in both sets, possible through
		// ofSets, is counted twice.
		return positive.size() + negative.size();
	}

	/**
	 * Returns set entries as a List of {@link SignedTag}s.
	 * 
	 * @return List of SignedTags in this set
	 */
	public ArrayList<SignedTag> entries() {
		// Lists all PLUS entries first, then all MINUS entries.
		ArrayList<SignedTag> arrayList = new ArrayList<SignedTag>(positive.size() + negative.size());
		for (Tag t : positive) {
			arrayList.add(new SignedTag(Sign.PLUS, t));
		}
		for (Tag t : negative) {
			arrayList.add(new SignedTag(Sign.MINUS, t));
		}
		return arrayList;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		ArrayList<SignedTag> entries = entries();
		for (SignedTag t : entries) {
			sb.append(t.toString());
			sb.append(' ');
		}
		return sb.toString();
	}

	/**
	 * Two sets are equal when both their positive and negative parts are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}
		SignedSet other = (SignedSet) o;
		if (!negative.equals(other.negative)) {
			return false;
		}
		return positive.equals(other.positive);
	}

	@Override
	public int hashCode() {
		int result = positive.hashCode();
		result = 31 * result + negative.hashCode();
		return result;
	}

	/**
	 * Removal runs first, so a tag found in both sets ends up present. For example, target {a, b}
	 * with positive {c} and negative {b} becomes {a, c}.
	 */
	public void applyTo(TagSet targetSet) {
		targetSet.removeAll(negative);
		targetSet.addAll(positive);
	}

	/**
	 * Assigned only in the constructors.
	 */
	private TagSet positive;
	private TagSet negative;

	/**
	 * Returns a new TagSet built from the field, not the field itself.
	 */
	public TagSet getPositive() {
		return new TagSet(positive);
	}

	public TagSet getNegative() {
		return new TagSet(negative);
	}
}
