/*
 * Matches fields typed exactly System.Delegate or System.MulticastDelegate that are declared in a
 * serializable type, meaning one that implements ISerializable or is marked SerializableAttribute.
 * Fields or owner types carrying any of the listed generated-code markers are excluded, and so are
 * fields whose owner itself implements a delegate type. Each check returns false at the first
 * failing condition, so a null field, type, name or owner never matches.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class DelegateTypeRule extends SecurityRule {
	/**
	 * The optional group lets one pattern cover both names, and matches needs the whole name, so a
	 * longer name such as System.DelegateX is rejected.
	 */
	private static final Pattern delegatePattern = Pattern.compile("System\\.(Multicast)?Delegate");

	public DelegateTypeRule() {
	}

	@Override
	public boolean matchesNode(FieldMeta field) {
		if (field == null) {
			return false;
		}
		TypeRef fieldType = field.getType();
		if (fieldType == null) {
			return false;
		}
		String typeName = getTypeName(fieldType);
		if (StringUtils.isEmpty(typeName)) {
			return false;
		}
		if (!delegatePattern.matcher(typeName).matches()) {
			return false;
		}

		// NonSerializedAttribute sits in this field-level list, so a field kept out of
		// serialization is not reported.
		List<String> fieldAnnotations = Arrays.asList("System.CodeDom.Compiler.GeneratedCodeAttribute",
				"System.Runtime.CompilerServices.CompilerGeneratedAttribute", "System.NonSerializedAttribute");

		boolean generatedField = fieldAnnotations.stream().anyMatch((annotation) -> {
			return this.hasAnnotation(field, annotation);
		});
		if (generatedField) {
			return false;
		}
		TypeMeta ownerType = field.getOwner();
		if (ownerType == null) {
			return false;
		}
		List<String> typeAnnotations = Arrays.asList("System.CodeDom.Compiler.GeneratedCodeAttribute",
				"System.Runtime.CompilerServices.CompilerGeneratedAttribute",
				"System.Diagnostics.DebuggerStepThroughAttribute",
				"Microsoft.VisualBasic.CompilerServices.DesignerGeneratedAttribute");
		boolean generatedType = typeAnnotations.stream().anyMatch((annotation) -> {
			return this.hasAnnotation(ownerType, annotation);
		});
		if (generatedType) {
			return false;
		}
		boolean serializable = implementsType(ownerType, "System.Runtime.Serialization.ISerializable")
				|| this.hasAnnotation(ownerType, "System.SerializableAttribute");
		if (!serializable) {
			return false;
		}
		if (this.implementsMatchingType(ownerType, delegatePattern)) {
			return false;
		}
		return true;
	}

	@Override
	public String getId() {
		return "8797DC2D-A5A9-4254-A602-7A234D7F8C02";
	}
}
