/*
 * Wraps each transformed node in an ExtractNode that applies the element path fixed at
 * construction, for the owning CallTargetResolver.
 */
package cn.com.solbevel;

class ResolvingTransformer extends NodeTransformer
{
	final CallTargetResolver owner;
	private final ElementPath kind;
	
	ResolvingTransformer(CallTargetResolver owner, ElementPath access)
	{
		this.owner = owner;
		this.kind = access;
	}
	
	@Override
	public PathChainNode transform(PathChainNode r) throws ConflictException
	{
		return new ExtractNode(owner, r, this.kind);
	}
}
