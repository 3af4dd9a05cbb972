/*
 * Runs WebMethodBoolVisitor over a block and returns each linked node it reports, paired with an
 * empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class WebMethodBoolRule2 extends PairResolverLocator {
	/**
	 * Only full matches count: bool, boolean and System.Boolean pass, while Bool and
	 * System.Boolean[] do not. Package-visible for the visitor.
	 */
	final static Pattern boolPattern = Pattern.compile("bool.*|System\\.Boolean");

	@Override
	public String getId() {
		return "DEF7BC21-28A7-4D0A-BF06-73D2613E1C27";
	}
	
	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		WebMethodBoolVisitor visitor = new WebMethodBoolVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}
	
}
