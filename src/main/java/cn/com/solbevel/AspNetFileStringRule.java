/*
 * Runs AspNetFileStringVisitor over a block and returns each System.String first argument it
 * reports, paired with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class AspNetFileStringRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "EC448CD9-CA80-43B7-B3A1-7FC74CD977B8";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		// A new visitor per call keeps blocks independent, and the result order follows the
		// traversal.
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		AspNetFileStringVisitor visitor = new AspNetFileStringVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
