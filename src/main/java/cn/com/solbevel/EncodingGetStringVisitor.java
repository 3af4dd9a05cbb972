/*
 * Collects every argument value of GetString calls on System.Text.Encoding types. The exception is
 * a call whose result is assigned directly to an unnamed variable with the type name
 * System.String.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class EncodingGetStringVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final EncodingGetStringRule rule;

	public EncodingGetStringVisitor(EncodingGetStringRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	private void checkNode(FunctionCall node) {
		FunctionDescriptor functionMeta = node.resolveFunction();
		if (functionMeta == null) {
			return;
		}
		if (!functionMeta.getName().equals("GetString")) {
			return;
		}
		TypeMeta ownerTypeMeta = functionMeta.getOwner();
		if (ownerTypeMeta == null) {
			return;
		}
		if (!EncodingGetStringRule.implementsType(ownerTypeMeta, "System.Text.Encoding")) {
			return;
		}
		ProgramNode parent = node.getParent();
		// Only a direct Assignment parent is inspected, so a GetString call nested deeper, such as
		// inside another call's arguments, never takes this exemption.
		if (parent instanceof Assignment) {
			Expression targetExpr = ((Assignment) parent).getTarget();
			if (targetExpr instanceof VarNode) {
				VarNode targetVar = (VarNode) targetExpr;
				// Named variables never exempt the call; only an unnamed target typed
				// System.String does.
				if (!targetVar.isNamedVar()) {
					if ("System.String"
							.equals(EncodingGetStringRule.getTypeName(targetVar.getResolvedType()))) {
						return;
					}
				}
			}
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		if (arguments.isEmpty()) {
			return;
		}
		// Every value returned by getArgValues is added, not only the first.
		this.results.addAll(arguments);
	}
	
	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
