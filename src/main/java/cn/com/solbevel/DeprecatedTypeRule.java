/*
 * Matches a type that carries java.lang.Deprecated itself. A type inside a deprecated owner or
 * with a deprecated parent never matches, whatever its own annotation.
 */
package cn.com.solbevel;

public class DeprecatedTypeRule extends SecurityRule {
	public DeprecatedTypeRule() {
	}

	@Override
	public boolean matchesType(TypeMeta type) {
		if (type == null) {
			return false;
		}
		if (!this.isInDeprecatedOwner(type) && !this.hasDeprecatedParent(type)) {
			return this.hasAnnotation(type, "java.lang.Deprecated");
		}
		return false;
	}

	@Override
	public String getId() {
		return "82027311-6F16-4CB0-A0CB-B935FAF7A6B6";
	}
}
