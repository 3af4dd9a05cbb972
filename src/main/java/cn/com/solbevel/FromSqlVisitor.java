/*
 * Collects argument values from every call that resolves to a function named FromSql whose owner
 * implements Microsoft.EntityFrameworkCore.RelationalQueryableExtensions, keeping each value the
 * rule reports after the first. visit checks each FunctionCall and then passes it to the base
 * visitor's accept. Every match goes into one list, and getResults returns that list directly.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FromSqlVisitor extends DefaultNodeVisitor<Object, Object> {
	/**
	 * This list is never cleared, so reusing one visitor on several trees joins their matches
	 * together. Callers get this live list, not a copy.
	 */
	private List<ResolvedType> results = new ArrayList<>();
	final FromSqlRule rule;

	public FromSqlVisitor(FromSqlRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	/**
	 * Each guard returns without a report, so an unresolved call, another name, a missing owner or
	 * a non-matching owner adds nothing.
	 */
	private void checkNode(FunctionCall node) {
		FunctionDescriptor functionMeta = node.resolveFunction();
		if (functionMeta == null) {
			return;
		}
		if (!functionMeta.getName().equals("FromSql")) {
			return;
		}
		TypeMeta typeMeta = functionMeta.getOwner();
		if (typeMeta == null) {
			return;
		}
		if (!FromSqlRule.implementsType(typeMeta, "Microsoft.EntityFrameworkCore.RelationalQueryableExtensions")) {
			return;
		}
		List<ResolvedType> arguments = rule.getArgValues(node);
		// A single argument yields nothing, since the loop starts at index 1.
		if (arguments == null || arguments.size() < 1) {
			return;
		}
		ResolvedType firstArgument = arguments.get(0);
		// Index 0 is never reported; with three arguments only indexes 1 and 2 are, skipping nulls
		// and any that are the same object as the first.
		for(int i=1;i<arguments.size();i++) {
			if(arguments.get(i)!=null && arguments.get(i)!=firstArgument) {
				this.results.add(arguments.get(i));
			}
		}
	}
	
	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkNode(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

}
