/*
 * Assigner registered for call arguments; assign ignores the reference, and name always reports
 * "Unknown".
 */
package cn.com.solbevel;

class CallUnknownListener implements VarAssigner<PathSegmentArrayHolder>
{
	final RefArgumentVisitor owner;

	CallUnknownListener(RefArgumentVisitor owner)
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
