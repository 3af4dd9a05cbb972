/*
 * Runs FromSqlVisitor over a block and returns each value it reports, paired with an empty element
 * path and kept in traversal order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class FromSqlRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "F26A8421-5EDC-496D-861D-D096D393B057";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block){
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		FromSqlVisitor visitor = new FromSqlVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
