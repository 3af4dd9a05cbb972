/*
 * Runs ExecuteSqlCommandVisitor over a block and returns each value it reports paired with an
 * empty element path, in the visitor's order. A fresh visitor per call keeps blocks separate.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class ExecuteSqlCommandRule extends PairResolverLocator {
	/**
	 * Matches ExecuteSqlCommand and ExecuteSqlCommandAsync, and only as a full match.
	 */
	private static final Pattern executeSqlPattern = Pattern.compile("ExecuteSqlCommand(Async)?");

	@Override
	public String getId() {
		return "F7AA4D79-C845-4513-A0BE-027045056799";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		ExecuteSqlCommandVisitor visitor = new ExecuteSqlCommandVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
