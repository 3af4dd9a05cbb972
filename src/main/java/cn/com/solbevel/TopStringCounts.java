package cn.com.solbevel;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Bounded collection of string/count pairs.
 *
 * <p>The pairs are kept sorted in a {@link BoundedTreeMap}; once the
 * limit is reached, the smallest pair is dropped for each new one.
 * <p>
 * This class is unsynchronized.
 */
public class TopStringCounts extends BoundedTreeMap<Pair<String, Integer>> {
	
	/** Constructs, setting the maximum number of items to keep.
	 *
	 * @param max limit on number of items to retain.  Must be positive.
	 */
	public TopStringCounts(int max) {
		// max is checked only by an assertion in BoundedTreeMap, so it is enforced only with
		// assertions enabled.
		super(max);
	}

	/** Adds a count for a string.
	 *
	 * @param k key for value (e.g. string)
	 * @param v value for key (e.g. count)
	 */
	public void addCount(String k, int v) {
		// Pairs order by count first, then string. At the limit the stored pair with the smallest
		// count is dropped, and one string with two counts makes two entries.
		addBounded(new ImmutablePair<String, Integer>(k, v) {
			@Override
			public int compareTo(Pair<String, Integer> other) {
				return new CompareToBuilder().append(getRight(), other.getRight())
						.append(getLeft(), other.getLeft()).toComparison();
			}
		});
	}
	
	/** Returns all retained items in descending order */
	public List<Pair<String, Integer>> drain() {
		// Pairs come out largest first, in that count-then-string order.
		List<Pair<String, Integer>> retn = new LinkedList<>();
		Iterator<Pair<String, Integer>> it = this.reverseIterator();
		while (it.hasNext()) {
			Pair<String,Integer> next = it.next();
			it.remove();
			retn.add(next);
		}
		return retn;
	}
}
