/*
 * Walks program nodes and collects the first argument of each resolved File call owned by a
 * ControllerBase implementation when that argument's type name is exactly System.String. This is
 * the complement of the non-string first-argument visitor. The owning rule builds a fresh instance
 * per block and reads getResults after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class AspNetFileStringVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final AspNetFileStringRule rule;

	public AspNetFileStringVisitor(AspNetFileStringRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	/**
	 * Inverse of the first-argument File check: a System.String first argument is reported, any
	 * other is skipped.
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
		if (!AspNetFileStringRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// A File call with no argument values ends the check before index 0 is read.
		if (arguments.isEmpty()) {
			return;
		}
		ResolvedType argument = arguments.get(0);
		if (argument == null) {
			return;
		}
		// Only an exact System.String type name includes the argument.
		if(!"System.String".equals(AspNetFileStringRule.getTypeName(argument.getResolvedType()))) {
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
