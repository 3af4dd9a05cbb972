/*
 * Collects accesses to fields whose member name fully matches WeakHashClassRule.HASH_CLASS_PATTERN
 * and whose owning type is matched to System.Messaging.HashAlgorithm. The name is tested before
 * the owner, and the children of each access are visited afterwards.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class WeakHashClassVisitor extends DefaultNodeVisitor<Object, Object>
{
	private List<FieldAccessExpr> results = new ArrayList<FieldAccessExpr>();


	final WeakHashClassRule owner;

	WeakHashClassVisitor(WeakHashClassRule owner)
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
		checkHashClass(fieldAccess);
		super.accept((ProgramNode) fieldAccess, context);
		return null;
	}

	private void checkHashClass(FieldAccessExpr fieldAccessContext) {
		if(fieldAccessContext == null) return;
		FieldMeta field = fieldAccessContext.getField();
		String fieldName = field.getMemberName();
		// Weak members of System.Messaging.HashAlgorithm, e.g. Md5 or Sha
		if(!WeakHashClassRule.HASH_CLASS_PATTERN.matcher(fieldName).matches()) return;

		TypeMeta type = field.getOwner();
		// A field without an owning type is not reported.
		if(type == null) return;
		if(!WeakHashClassRule.implementsType(type, "System.Messaging.HashAlgorithm")) return;
		results.add(fieldAccessContext);
	}
}
