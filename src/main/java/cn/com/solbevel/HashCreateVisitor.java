/*
 * Collects the single argument of Create calls on HashAlgorithm types, so only the one-argument
 * form is reported. The rule reads the list once traversal ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class HashCreateVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ResolvedType> results = new ArrayList<>();
	final HashCreateRule rule;

	public HashCreateVisitor(HashCreateRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults () {
		return this.results;
	}

	private void checkNode(FunctionCall node) {
		FunctionDescriptor functionMeta = node.resolveFunction();
		if (functionMeta == null) {
			return;
		}
		if (!"Create".equals(functionMeta.getName())) {
			return;
		}
		TypeMeta typeMeta = functionMeta.getOwner();
		if (typeMeta == null) {
			return;
		}
		if (!HashCreateRule.implementsType(typeMeta, "System.Security.Cryptography.HashAlgorithm")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// Exactly one argument value is required: Create() and two-argument forms are both
		// skipped.
		if (arguments.size() != 1) {
			return;
		}
		ResolvedType argument = arguments.get(0);
		if (argument == null) {
			return;
		}
		results.add(argument);
	}

	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
