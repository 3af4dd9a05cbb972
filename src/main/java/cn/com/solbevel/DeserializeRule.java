/*
 * Runs DeserializeVisitor over a block and returns each reported first argument of a
 * BinaryFormatter deserialize call, paired with an empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class DeserializeRule extends PairResolverLocator {
	/**
	 * Only full matches count: Deserialize, UnsafeDeserialize, DeserializeMethodResponse and
	 * UnsafeDeserializeMethodResponse. The visitor reads this package-visible pattern.
	 */
	final static Pattern deserializePattern = Pattern.compile("(Unsafe)?Deserialize(MethodResponse)?");

	@Override
	public String getId() {
		return "FBD6FA55-64CB-4B77-A8DA-7B82B10F3EB1";
	}

	@Override
	public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
		List<Pair<ResolvedType, ElementPath>> result = new ArrayList<>();
		DeserializeVisitor visitor = new DeserializeVisitor(this);
		block.accept(visitor, null);
		for (ResolvedType resolved : visitor.getResults()) {
			result.add(Pair.of(resolved, ElementPath.EMPTY));
		}
		return result;
	}

}
