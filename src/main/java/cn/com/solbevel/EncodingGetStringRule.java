/*
 * Runs EncodingGetStringVisitor over a block and returns each argument it reports, paired with an
 * empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class EncodingGetStringRule extends PairResolverLocator {

	@Override
	public String getId() {
		return "C9A1A275-1E47-4C43-BF13-C439E843970B";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		// A new visitor per call keeps results from different blocks apart.
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		EncodingGetStringVisitor visitor = new EncodingGetStringVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}
}
