/*
 * Orders tag and source-set pairs by ascending set size, breaking ties by tag string, so the
 * smallest groups come first.
 */
package cn.com.solbevel;

import java.util.Comparator;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A raw Comparator: anything other than Pair<String, PersistentSet<TaggedSource>> throws
 * ClassCastException.
 */
class PairSizeComparator implements Comparator {
    public int compareEntries(Pair<String, PersistentSet<TaggedSource>> a, Pair<String, PersistentSet<TaggedSource>> b) {
        // Subtracting two non-negative sizes cannot overflow; for example, sizes 2 and 5 give -3,
        // which puts the 2-element set first.
        int diff = a.getRight().size() - b.getRight().size();
        if (diff != 0)
            return diff;
        return a.getLeft().compareTo(b.getLeft());
    }

    @Override
    public int compare ( Object a, Object b ) {
        return compareEntries(
                (Pair<String, PersistentSet<TaggedSource>>) a,
                (Pair<String, PersistentSet<TaggedSource>>) b
        );
    }
}
