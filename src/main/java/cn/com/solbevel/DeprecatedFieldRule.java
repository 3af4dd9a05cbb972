/*
 * Reports calls to deprecated functions within one function, using a DeprecatedFieldVisitor. When
 * the invoking class is itself marked java.lang.Deprecated, lies in a deprecated owner or has a
 * deprecated parent, the result is an empty list and the body is not walked. A null invoking class
 * does not skip the check.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

public class DeprecatedFieldRule extends SecurityRule {
	public DeprecatedFieldRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		DeprecatedFieldVisitor visitor = new DeprecatedFieldVisitor(this);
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
		return "12379C4D-BA82-4419-A67A-ABCAB12458EF";
	}
}
