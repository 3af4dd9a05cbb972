/*
 * Runs HashCreateVisitor over a block and returns each reported Create argument, paired with an
 * empty element path and in traversal order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class HashCreateRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "CA37F4BB-A9D5-4BFB-B2DA-1F74A4685556";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath >> lookupPairs(Block block){
		List<Pair<ResolvedType, ElementPath >> result = new ArrayList<>();
		HashCreateVisitor visitor = new HashCreateVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}
}
