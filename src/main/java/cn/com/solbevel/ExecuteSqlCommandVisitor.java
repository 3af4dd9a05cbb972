/*
 * Walks a tree and collects the third argument of calls named File whose owner type implements
 * Microsoft.AspNetCore.Mvc.ControllerBase and whose resolved type is System.String. visit checks
 * each FunctionCall before descending into it, so calls nested in arguments are checked too, and a
 * parent call's result is added before its children's.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ExecuteSqlCommandVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final ExecuteSqlCommandRule rule;

	public ExecuteSqlCommandVisitor(ExecuteSqlCommandRule rule) {
		this.rule = rule;
	}

	/**
	 * Returns the live list rather than a copy, so further visits keep adding to the list a caller
	 * already holds.
	 */
	public List<ResolvedType> getResults() {
		return this.results;
	}

	private void checkNode(FunctionCall node) {
		// Calls that cannot be resolved to a function are skipped.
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
		if (!ExecuteSqlCommandRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// At least three arguments are needed because index 2 is read; fewer, or a null list,
		// skips the call.
		if (arguments == null || arguments.size() < 3) {
			return;
		}
		ResolvedType argument = arguments.get(2);
		if (argument == null) {
			return;
		}
		TypeRef typeRef = argument.getResolvedType();
		if (typeRef == null) {
			return;
		}
		// Unlike the other File checks, only a System.String argument is reported here; other
		// types are skipped.
		if(!"System.String".equals(ExecuteSqlCommandRule.getTypeName(typeRef))) {
			return;
		}
		this.results.add(argument);
	}
	
	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		// Without this call the walk would stop at each FunctionCall and miss the calls inside it.
		super.accept((ProgramNode) node, context);
		return null;
	}

}
