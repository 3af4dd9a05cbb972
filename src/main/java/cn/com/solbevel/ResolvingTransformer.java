package cn.com.solbevel;

/**
 * Wraps each source in an ExtractNode that reads the configured access path from it.
 */
class ResolvingTransformer extends NodeTransformer
{
	final CallTargetResolver owner;
	private final AccessPath2 kind;
	
	ResolvingTransformer(CallTargetResolver owner, AccessPath2 access)
	{
		this.owner = owner;
		this.kind = access;
	}
	
	@Override
	public Node4 transform(Node4 r) throws ConflictException
	{
		return new ExtractNode(owner, r, this.kind);
	}
}
