/*
 * Walks a declaration and collects each field access whose resolved field is the same FieldMeta
 * passed in as the traversal context, so a caller can see whether an accessor touches that field.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class AccessorFieldVisitor extends DefaultNodeVisitor<Object, Object>
{
	private List<FieldAccessExpr> results = new ArrayList<FieldAccessExpr>();


	final PublicAccessorRule owner;

	AccessorFieldVisitor(PublicAccessorRule owner)
	{
		this.owner = owner;
	}

	public List<FieldAccessExpr> getResults()
	{
		return results;
	}

	@Override
	public Object visit(FieldAccessExpr fieldAccess, Object context)
	{
		collectIfOwner(fieldAccess, (FieldMeta)context);
		super.accept((ProgramNode) fieldAccess, context);
		return null;
	}

	private void collectIfOwner(FieldAccessExpr fieldAccessContext, FieldMeta fieldMeta)
	{
		if(fieldAccessContext == null) return;
		// Identity comparison: the context must be the very same FieldMeta instance, not an equal
		// one.
		if(fieldAccessContext.getField() != fieldMeta) return;
		results.add(fieldAccessContext);
	}

}
