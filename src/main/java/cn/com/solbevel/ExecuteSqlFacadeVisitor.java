/*
 * Collects the second argument of ExecuteSqlCommand or ExecuteSqlCommandAsync calls whose owner
 * implements RelationalDatabaseFacadeExtensions. Results accumulate in call-visit order for the
 * rule to read.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ExecuteSqlFacadeVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final ExecuteSqlFacadeRule rule;

	public ExecuteSqlFacadeVisitor(ExecuteSqlFacadeRule rule) {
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
		String methodName = functionMeta.getName();
		if (!ExecuteSqlFacadeRule.executeSqlPattern.matcher(methodName).matches()) {
			return;
		}
		TypeMeta typeMeta = functionMeta.getOwner();
		if (typeMeta == null) {
			return;
		}
		if (!ExecuteSqlFacadeRule.implementsType(typeMeta, "Microsoft.EntityFrameworkCore.RelationalDatabaseFacadeExtensions")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// Index 1 is required: a call with a single argument value is skipped, while one with
		// three contributes only the second.
		if (arguments.size() < 2) {
			return;
		}
		ResolvedType argument2 = arguments.get(1);
		if (argument2 == null) {
			return;
		}
		this.results.add(argument2);
	}

	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
