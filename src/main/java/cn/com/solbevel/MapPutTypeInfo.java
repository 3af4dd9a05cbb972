/*
 * Edge data read live from its transfer's valueType. When valueType is the default list object,
 * the target is rootValue and the priority 0. Otherwise there is no target and the priority is the
 * max level plus one, so a max level of 2 gives 3. Weight is 1, the signature empty, never
 * recursive.
 */
package cn.com.solbevel;

class MapPutTypeInfo implements WeightedEdge {
	final MapPutTransfer owner;

	MapPutTypeInfo(MapPutTransfer all) {
		owner = all;
	}

	@Override
	public ElementList getPath() {
		return owner.valueType;
	}

	@Override
	public LoadedRule getTarget() {
		return owner.valueType == ElementList.getDefault() ? owner.rootValue : null;
	}

	@Override
	public SignedSet getSignature() {
		return SignedSet.EMPTY2;
	}

	@Override
	public float getWeight() {
		return 1.0f;
	}

	@Override
	public int getPriority() {
		return owner.valueType == ElementList.getDefault() ? 0 : owner.valueType.getMaxLevel() + 1;
	}

	@Override
	public boolean isRecursive() {
		return false;
	}
	
}
