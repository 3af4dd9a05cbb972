/*
 * Reports function declarations that use deprecated types, found by a DeprecatedMethodVisitor. A
 * function whose invoking class is deprecated, lies in a deprecated owner or has a deprecated
 * parent yields an empty list without being walked. When no invoking class is found, the check
 * runs as usual.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

public class DeprecatedMethodRule extends SecurityRule {
	public DeprecatedMethodRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		DeprecatedMethodVisitor visitor = new DeprecatedMethodVisitor(this);
		TypeMeta invocationClass = this.getInvocationClass(function);
		boolean skip = invocationClass != null && (this.hasAnnotation(invocationClass, "java.lang.Deprecated")
				|| this.isInDeprecatedOwner(invocationClass) || this.hasDeprecatedParent(invocationClass));
		if (skip) {
			return Collections.emptyList();
		}
		function.accept(visitor, (Object) null);
		return visitor.getFound();
	}

	@Override
	public String getId() {
		return "5D52372A-E62B-4DC3-8FD7-2FF81BD3EAAC";
	}
}
