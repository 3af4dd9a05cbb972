/*
 * Records the assigned source node in the part, where FragmentResult.resolveParts solves it.
 */
package cn.com.solbevel;

class FragmentPartAssigner implements VarAssigner<FragmentPart> {
	@Override
	public void assign(FragmentPart dest, NodeRef source) {
		dest.value = source;
	}

	@Override
	public String name() {
		return "FragmentResolver.Assigner";
	}
}
