/*
 * Gives confidence 0.4 plus 0.55 divided by size: size 1 gives 0.95, and size 11 gives 0.45.
 */
package cn.com.solbevel;

public class LateBoundCall extends IssueType {

	private static final float baseWeight = 0.4f;
	private static final float maxWeight = 0.95f;

	private final float weight;

	public LateBoundCall(int size) { weight = baseWeight + (maxWeight - baseWeight)/(float)size; }

	@Override
	public float confidence() {
		return weight;
	}

	@Override
	public String description() {
		return "Late Bound Call";
	}
}
