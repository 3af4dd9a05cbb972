/*
 * Reports accesses to deprecated fields within one function, through a DeprecatedPropertyVisitor.
 * When the invoking class is marked java.lang.Deprecated, lies in a deprecated owner or has a
 * deprecated parent, nothing is collected and the body is not walked.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.List;

public class DeprecatedPropertyRule extends SecurityRule {
	public DeprecatedPropertyRule() {
	}

	@Override
	public List<? extends ProgramNode> collectNodes(FunDecl function) {
		DeprecatedPropertyVisitor visitor = new DeprecatedPropertyVisitor(this);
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
		return "570D49DB-2D94-44C6-A4B9-01E80DD5FA13";
	}
}
