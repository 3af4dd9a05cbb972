/*
 * Assigner registered for List-typed call results; assign ignores the reference, and name always
 * reports "Unknown".
 */
package cn.com.solbevel;

class ListTypeListener implements VarAssigner<PathSegmentArrayHolder>
{
	final PropertyAccessVisitor owner;

	ListTypeListener(PropertyAccessVisitor owner)
	{
		this.owner = owner;
	}

	@Override
	public void assign(PathSegmentArrayHolder propertyAccess, NodeRef ref)
	{}

	@Override
	public String name()
	{
		return "Unknown";
	}
}
