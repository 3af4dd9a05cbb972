package cn.com.solbevel;

/**
 * Applies the tag sets of a cleanse rule to a node. For a non-empty path the node is extracted
 * at that path first and composed back afterwards.
 */
class CleanseOperation extends NodeTransformer {
	final AbstractCleanseRule owner;
	private final ElementPath pathKey;
	private final TagSet lowerBound;
	private final TagSet upperBound;

	CleanseOperation(AbstractCleanseRule owner, ElementPath pathKey,
	                 TagSet positive, TagSet negative) {
		super();
		this.owner = owner;
		this.pathKey = pathKey;
		// Positive tags are held as lowerBound and negative as upperBound, and they are passed to
		// applyCleanse in that order.
		this.lowerBound = positive;
		this.upperBound = negative;
	}

	@Override
	public PathChainNode transform(PathChainNode original) throws ConflictException {
		PathChainNode cleansed;
		// For a non-empty path the sub-node is extracted, cleansed and composed back. For the
		// empty path the whole node is cleansed directly.
		boolean bt = !pathKey.equals(ElementPath.EMPTY);
		if (bt) {
			cleansed = original;
			cleansed = new ExtractNode(owner.owner.filter, cleansed, pathKey);
		} else {
			cleansed = original;
		}
		// Transforms run after the cleanse, on the extracted value, before composing.
		cleansed = AbstractCleanseRule.applyTransforms(owner,
			owner.applyCleanse(cleansed, pathKey, lowerBound, upperBound), pathKey);
		if (bt) {
			cleansed = new ComposeNode(owner.owner.filter, cleansed, pathKey);
		}
		return cleansed;
	}
}
