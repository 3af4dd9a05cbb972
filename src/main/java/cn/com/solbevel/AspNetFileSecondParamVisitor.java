/*
 * Walks program nodes and collects the second argument of each resolved File call whose owner
 * implements ControllerBase, unless that argument's type name is System.String. The owning rule
 * reads the list after traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class AspNetFileSecondParamVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final AspNetFileSecondParamRule rule;

	public AspNetFileSecondParamVisitor(AspNetFileSecondParamRule rule) {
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
		if (!functionMeta.getName().equals("File")) {
			return;
		}
		TypeMeta typeMeta = functionMeta.getOwner();
		if (typeMeta == null) {
			return;
		}
		if (!AspNetFileSecondParamRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// Needs at least two argument values: File(x) is skipped, while File(x, y) examines y. A
		// null list is also tolerated here.
		if (arguments == null || arguments.size() < 2) {
			return;
		}
		ResolvedType argument = arguments.get(1);
		if (argument == null) {
			return;
		}
		TypeRef typeRef = argument.getResolvedType();
		if (typeRef == null) {
			return;
		}
		// A System.String second argument is excluded, and every other resolved type name is
		// reported.
		if("System.String".equals(AspNetFileSecondParamRule.getTypeName(typeRef))) {
			return;
		}
		this.results.add(argument);
	}
	
	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
