/*
 * Assigner that stores each assigned node reference as the result of the element accessor wrapped
 * by the read.
 */
package cn.com.solbevel;

class AccessorResultListener implements VarAssigner<ElementFunctionDefRead>
{
	@Override
	public void assign(ElementFunctionDefRead propertyAccess, NodeRef ref)
	{
		propertyAccess.element.result = ref;
	}

	@Override
	public String name()
	{
		return "Unknown";
	}
}
