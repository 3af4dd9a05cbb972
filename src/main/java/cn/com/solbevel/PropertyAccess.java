/*
 * Abstract constraint that pairs getter and setter fragments with a result node reference.
 * Subclasses supply the access kind and resolve values through an analyzer; UPDATER writes
 * assigned references into the result field of the accessor wrapped by an ElementFunctionDefRead.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Access to a list element, resolved against the list and index fragments.
 */
public abstract class PropertyAccess extends SimpleConstraint
{
	public NodeRef getResult()
	{
		return result;
	}

	public void setResult(NodeRef result)
	{
		this.result = result;
	}

	protected Fragment getter;
	protected Fragment setter;
	NodeRef result;
	public static final VarAssigner<ElementFunctionDefRead> UPDATER = new AccessorResultListener();
	
	protected PropertyAccess(Fragment getter, Fragment setter)
	{
		this.getter = getter;
		this.setter = setter;
	}

	public abstract ElementPath getAccessKind();

	public abstract List<PathChainNode> resolveValues(ExpressionValueAnalyzer analyzer);
}
