/*
 * Runs ServiceContractVisitor2 over a block and returns each variable argument it reports, paired
 * with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ServiceContractRule2 extends PairResolverLocator {

	@Override
	public String getId() {
		return "CF705171-3722-4461-8866-FCFE448A2EC3";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		// A fresh visitor per call keeps results of earlier blocks out.
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		ServiceContractVisitor2 visitor = new ServiceContractVisitor2(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
