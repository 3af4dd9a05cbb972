/*
 * Reports each call whose resolved function carries java.lang.Deprecated while walking the whole
 * function body. A call is not reported when the function's owner is deprecated, lies in a
 * deprecated owner or has a deprecated parent, so only the function-level annotation counts.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DeprecatedFieldVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<FunctionCall> found = new ArrayList<>();
	final DeprecatedFieldRule owner;

	public DeprecatedFieldVisitor(DeprecatedFieldRule owner) {
		this.owner = owner;
	}

	public List<FunctionCall> getFound() {
		return this.found;
	}

	public boolean isDeprecated(FunctionCall call) {
		if (call == null) {
			return false;
		}
		FunctionDescriptor function = call.resolveFunction();
		if (function == null) {
			return false;
		}
		TypeMeta ownerType = function.getOwner();
		if (ownerType == null) {
			return false;
		}

		// Enum constructors are never reported, whatever their annotations. An unresolved call or
		// a missing owner also counts as not deprecated.
		if (ownerType.hasModifiers(Modifier.ENUM) && function.isConstructor()) {
			return false;
		}

		if (!this.owner.isInDeprecatedOwner(ownerType) && !this.owner.hasDeprecatedParent(ownerType)) {
			if (this.owner.hasAnnotation(ownerType, "java.lang.Deprecated")) {
				return false;
			}
			return this.owner.hasAnnotation(function, "java.lang.Deprecated");
		}
		return false;
	}

	@Override
	public Object visit(FunctionCall call, Object arg) {
		if (this.isDeprecated(call)) {
			this.found.add(call);
		}
		super.accept(call, arg);
		return null;
	}
}
