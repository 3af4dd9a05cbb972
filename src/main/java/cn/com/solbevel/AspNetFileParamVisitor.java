/*
 * Walks program nodes and collects the first argument of each resolved File call whose owner
 * implements ControllerBase, unless that argument's type name is System.String. The owning rule
 * reads the list after traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class AspNetFileParamVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final AspNetFileParamRule rule;

	public AspNetFileParamVisitor(AspNetFileParamRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	/**
	 * Each guard returns silently, so an unresolved call, an unknown owner, a missing argument or
	 * an unresolved argument type adds nothing instead of failing.
	 */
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
		if (!AspNetFileParamRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		if (arguments.isEmpty()) {
			return;
		}
		ResolvedType argument = arguments.get(0);
		if (argument == null) {
			return;
		}
		TypeRef typeRef = argument.getResolvedType();
		if (typeRef == null) {
			return;
		}
		// A System.String argument is excluded, and any other resolved type name is kept.
		if("System.String".equals(AspNetFileParamRule.getTypeName(typeRef))) {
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
