/*
 * Result of a fragment rule at a call: the fragment sets of its input parts are combined in order
 * by cartesian product, then the result's own element path is applied. FragmentResolver calls
 * resolveParts when it meets one in the call cache or on a node.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

class FragmentResult extends SimpleConstraint {
	public static final VarAssigner<FragmentResult> ASSIGNER = new DiscardingVarAssigner<>();
	private final List<FragmentPart> parts;
	private final ElementPath transform;
	public FragmentResult(List<FragmentPart> parts, ElementPath transform) {
		this.parts = Collections.unmodifiableList(parts);
		this.transform = transform;
	}
	/**
	 * No parts gives COMPLETE_EMPTY. Sizes are multiplied before any joining: parts of 5, 5 and 5
	 * reach 25, then 125 > 100, so the answer is PARTIAL_EMPTY. Otherwise each set is joined left
	 * to right onto the running product.
	 */
	private static Set<StringFragments> cartesianProduct(List<Set<StringFragments>> parts) {
		if (parts.isEmpty()) {
			return Collections.singleton(StringFragments.COMPLETE_EMPTY);
		}
		int totalCount = 1;
		for (Set<StringFragments> part : parts) {
			totalCount *= part.size();
			if (totalCount > FragmentResolver.MAX_FRAGMENTS) {
				return Collections.singleton(StringFragments.PARTIAL_EMPTY);
			}
		}
		Set<StringFragments> elements = parts.get(0);
		ListIterator<Set<StringFragments>> iterator = parts.listIterator(1);
		while (iterator.hasNext()) {
			Set<StringFragments> next = iterator.next();
			Set<StringFragments> product = new HashSet<>();
			for (StringFragments element : elements) {
				for (StringFragments nextElement : next) {
					product.add(element.concat(nextElement));
				}
			}
			elements = product;
		}
		return elements;
	}
	List<PathChainNode> resolveParts(FragmentResolver resolver) {
		List<Set<StringFragments>> values = new ArrayList<>();
		for (FragmentPart part : parts) {
			// Inside the loop the local parts shadows the field and holds this part's solved
			// nodes.
			var parts = resolver.solve(part.value);
			if (!part.transform.equals(ElementPath.EMPTY)) {
				parts = new ExtractNodeFactory(resolver, part.transform).transformAll(parts);
			}
			var partFragments = FragmentResolver.toFragmentSet(parts);
			values.add(partFragments);
		}
		var productSet = cartesianProduct(values);
		var results = resolver.toResults(productSet);
		if (!this.transform.equals(ElementPath.EMPTY)) {
			results = new ComposeNodeFactory(resolver, this.transform).transformAll(results);
		}
		return results;
	}
}
