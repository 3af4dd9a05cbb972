/*
 * Runs WebMethodBoolTypeVisitor over a block and returns each reported linked node, paired with an
 * empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class WebMethodBoolTypeRule extends PairResolverLocator {
	/**
	 * Only full matches count: bool, boolean and System.Boolean pass, while Bool and
	 * System.Boolean[] do not. The visitor reads this pattern.
	 */
	final static Pattern boolPattern = Pattern.compile("bool.*|System\\.Boolean");

	@Override
	public String getId() {
		return "E0B4A97F-1168-4CC6-A12F-0E00CAFC8FA8";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		WebMethodBoolTypeVisitor visitor = new WebMethodBoolTypeVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}
	
}
