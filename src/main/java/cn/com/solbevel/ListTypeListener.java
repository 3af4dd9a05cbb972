package cn.com.solbevel;

class ListTypeListener implements VarAssigner<PathSegmentHolder>
{
	final PropertyAccessVisitor owner;

	ListTypeListener(PropertyAccessVisitor owner)
	{
		this.owner = owner;
	}

	/**
	 * Nothing is recorded on assignment. The entry is identified only by its name.
	 */
	@Override
	public void assign(PathSegmentHolder propertyAccess, NodeRef ref)
	{}

	@Override
	public String name()
	{
		return "Unknown";
	}
}
