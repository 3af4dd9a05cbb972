/*
 * Runs ExecuteSqlFacadeVisitor over a block and returns each reported argument paired with an
 * empty element path, in traversal order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class ExecuteSqlFacadeRule extends PairResolverLocator {
	/**
	 * Package-visible so ExecuteSqlFacadeVisitor can test method names. Both ExecuteSqlCommand and
	 * ExecuteSqlCommandAsync match in full.
	 */
	final static Pattern executeSqlPattern = Pattern.compile("ExecuteSqlCommand(Async)?");

	@Override
	public String getId() {
		return "FF81C098-CD10-44FE-82B6-943E69E08953";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		ExecuteSqlFacadeVisitor visitor = new ExecuteSqlFacadeVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
