/*
 * For each terminal statement inside a function annotated WebMethodAttribute whose declared type
 * name does not match boolPattern, collects the statement's linked node. Each terminal statement
 * of such a function is reported separately.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class WebMethodBoolTypeVisitor extends DefaultNodeVisitor<Object, Object> {

	private List<ResolvedType> results = new ArrayList<>();
	final WebMethodBoolTypeRule rule;

	public WebMethodBoolTypeVisitor(WebMethodBoolTypeRule rule) {
		this.rule = rule;
	}

	public List<ResolvedType> getResults() {
		return this.results;
	}

	@Override
	public Object visit(TerminalStatement node, Object context) {
		this.checkWebMethod(node);
		super.accept((ProgramNode) node, context);
		return null;
	}

	private void checkWebMethod(TerminalStatement node) {
		FunDecl function = node.getRoot();
		if (function == null) {
			return;
		}
		FunctionDescriptor functionMeta = function.getDefaultFunMeta();
		if (functionMeta == null) {
			return;
		}
		if (!rule.hasAnnotation(functionMeta, "System.Web.Services.WebMethodAttribute")) {
			return;
		}
		// A function without a method type is skipped before its name is tested.
		TypeRef typeRef = functionMeta.getMethodType();
		if (typeRef == null) {
			return;
		}
		String typeName = WebMethodBoolTypeRule.getTypeName(typeRef);
		// A function declared as System.Boolean contributes nothing, while one declared as
		// System.String reports each terminal statement's linked node.
		if (WebMethodBoolTypeRule.boolPattern.matcher(typeName).matches()) {
			return;
		}
		ResolvedType resolved = node.getLinkedNode();
		if (resolved == null) {
			return;
		}
		this.results.add(resolved);
	}

}
