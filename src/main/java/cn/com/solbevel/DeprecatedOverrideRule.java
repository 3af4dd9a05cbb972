/*
 * Matches static fields whose own type is marked java.lang.Deprecated while the declaring type is
 * not deprecated, not inside a deprecated owner and has no deprecated parent.
 */
package cn.com.solbevel;

public class DeprecatedOverrideRule extends SecurityRule {
	public DeprecatedOverrideRule() {
	}

	@Override
	public boolean matchesNode(FieldMeta field) {
		if (field == null) {
			return false;
		}
		if (!field.isStatic()) {
			return false;
		}
		TypeMeta ownerType = field.getOwner();
		if (ownerType == null) {
			return false;
		}
		if (this.hasAnnotation(ownerType, "java.lang.Deprecated")) {
			return false;
		}
		if (!this.isInDeprecatedOwner(ownerType) && !this.hasDeprecatedParent(ownerType)) {
			TypeMeta fieldClass = this.getFieldType(field);
			if (fieldClass == null) {
				return false;
			}

			// This is a reference comparison, so a field whose type is its owner's own class never
			// matches.
			if (fieldClass == ownerType) {
				return false;
			}
			return this.hasAnnotation(fieldClass, "java.lang.Deprecated");
		}
		return false;
	}

	@Override
	public String getId() {
		return "17D31222-751D-4C26-A973-2DAFBF2BA495";
	}
}
