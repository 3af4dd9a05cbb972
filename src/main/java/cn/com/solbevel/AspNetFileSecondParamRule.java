/*
 * Runs AspNetFileSecondParamVisitor over a block and returns each value it reports, paired with an
 * empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class AspNetFileSecondParamRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "CF542818-37F8-4B4F-9709-0D059CF2B8C1";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		// A fresh visitor per call keeps earlier blocks' findings out, and the order follows the
		// visitor's traversal.
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		AspNetFileSecondParamVisitor visitor = new AspNetFileSecondParamVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
