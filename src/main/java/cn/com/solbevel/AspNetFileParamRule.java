/*
 * Runs AspNetFileParamVisitor over a block and returns each value it reports, paired with an empty
 * element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class AspNetFileParamRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "BC662D91-BBEB-4938-A317-D8ECCCDEA642";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		// A new visitor per call keeps results from earlier blocks out, and the list keeps the
		// visitor's traversal order.
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		AspNetFileParamVisitor visitor = new AspNetFileParamVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
