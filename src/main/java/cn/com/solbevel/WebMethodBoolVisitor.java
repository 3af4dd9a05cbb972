/*
 * For each terminal statement in a function annotated WebMethodAttribute whose declared type name
 * does not match boolPattern, collects the statement's linked node for WebMethodBoolRule2.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class WebMethodBoolVisitor extends DefaultNodeVisitor<Object, Object> {

	private List<ResolvedType> results = new ArrayList<>();
	final WebMethodBoolRule2 rule;

	public WebMethodBoolVisitor(WebMethodBoolRule2 rule) {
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
		// A declared type of bool or System.Boolean stops here, so only non-boolean web methods
		// are reported.
		String typeName = WebMethodBoolRule2.getTypeName(functionMeta.getMethodType());
		if (WebMethodBoolRule2.boolPattern.matcher(typeName).matches()) {
			return;
		}
		// A statement without a linked node is skipped, while other statements of the same
		// function are still reported.
		ResolvedType resolved = node.getLinkedNode();
		if (resolved == null) {
			return;
		}
		this.results.add(resolved);
	}

}
