package cn.com.solbevel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds string values plus a flag marking the set as complete or partial. Any partial input makes
 * a combined or concatenated result partial.
 */
public class StringFragments {
    /**
     * Shared empty instances. create returns one of these for every empty set, so identity checks
     * such as the one in concat hold.
     */
    public static final StringFragments PARTIAL_EMPTY = new StringFragments(Collections.emptySet(), false);
    public static final StringFragments COMPLETE_EMPTY = new StringFragments(Collections.emptySet(), true);

    private final Set<String> fragments;
    private final boolean complete;

    private StringFragments(Set<String> strings, boolean complete) {
        // Stored as a read-only view. The builders here never modify a set after passing it in.
        this.fragments = Collections.unmodifiableSet(strings);
        this.complete = complete;
    }

    public boolean isComplete() {
        return this.complete;
    }

    public Set<String> getFragments() {
        return Collections.unmodifiableSet(this.fragments);
    }

    // Return a fragment that combines the provided fragments. If any of them are
    // incomplete,
    // the result is incomplete.
    static StringFragments combine(Set<StringFragments> s) {
        Set<String> all = new HashSet<>();
        boolean allCompleted = true;
        for (StringFragments sf : s) {
            all.addAll(sf.getFragments());
            // One partial input makes the result partial. An empty input set yields
            // COMPLETE_EMPTY.
            allCompleted &= sf.isComplete();
        }
        return create(all, allCompleted);
    }

    // Return a fragment that corresponds to a single string. It is
    // considered complete.
    static StringFragments of(String string) {
        return create(Collections.singleton(string), true);
    }

    /**
     * Empty sets always map to the shared constants and never get a fresh instance.
     */
    private static StringFragments create(Set<String> fragments, boolean complete) {
        if (fragments.isEmpty()) {
            return complete ? COMPLETE_EMPTY : PARTIAL_EMPTY;
        } else {
            return new StringFragments(fragments, complete);
        }
    }

    // Return a new fragment set that is the result of the concatenation.
    //
    // this|other |result
    // ---------------------------------
    // C C C
    // C P P
    // P C P
    // P P P
    //
    // So the result of the concatenation is complete only if both inputs are
    // complete
    //
    // When both inputs are complete, every prefix is joined with every suffix
    // (where ! denotes concatenation):
    // a!b results in {ab}
    // {a,a'}!b results in {ab,a'b}
    // {a,a'}!{b,b'} results in {ab,ab',a'b,a'b'}
    // {}!b results in {b}
    // Otherwise the result is the union of both fragment sets.
    StringFragments concat(StringFragments other) {
        // Two partial empties would union to PARTIAL_EMPTY anyway, so return it without building a
        // set.
        if (this == PARTIAL_EMPTY && other == PARTIAL_EMPTY) {
            return PARTIAL_EMPTY;
        }
        Set<String> result;
        if (complete && other.complete) {
            if (other.fragments.isEmpty()) {
                result = this.getFragments();
            } else if (!this.fragments.isEmpty()) {
                // The first set of fragments represents all but the end.
                result = new HashSet<>();
                for (String prefix : this.fragments) {
                    // A null or empty prefix adds the suffixes unchanged, e.g. {"", a}!{b} gives
                    // {b, ab}.
                    if (prefix == null || prefix.isEmpty()) {
                        result.addAll(other.getFragments());
                    } else {
                        for (String suffix : other.getFragments()) {
                            result.add(prefix + suffix);
                        }
                    }
                }
            } else {
                result = other.getFragments();
            }
        } else {
            // The union goes into a fresh copy because both fragment sets are read-only, e.g.
            // partial {a} with complete {b} gives partial {a, b}.
            result = new HashSet<>(this.fragments);
            result.addAll(other.fragments);
        }
        return create(result, complete && other.complete);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        StringFragments that = (StringFragments) o;

        return (this.complete == that.complete) && this.fragments.equals(that.fragments);
    }

    @Override
    public int hashCode() {
        // Hash covers the same two fields as equals.
        int result = this.fragments.hashCode();
        result = 31 * result + (this.complete ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return (this.complete ? "Complete" : "Partial") + "Fragments:" + this.fragments.toString();
    }
}
