/*
 * For its BasicHttpSecurityRule owner, reports set_Mode calls on a type matching
 * basicSecurityPattern whose first argument is the enum constant None of a type matching
 * basicSecurityAltPattern. Each failing condition returns early, and super.accept walks into the
 * call either way.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class ModeNoneSetterVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<ProgramNode> found = new ArrayList<>();
	final BasicHttpSecurityRule owner;

	ModeNoneSetterVisitor(BasicHttpSecurityRule owner) {
		this.owner = owner;
	}

	public List<ProgramNode> getFound() {
		return this.found;
	}

	@Override
	public Object visit(FunctionCall call, Object arg) {
		this.collectModeNone(call);
		super.accept(call, arg);
		return null;
	}

	private void collectModeNone(FunctionCall call) {
		if (call == null) {
			return;
		}

		FunctionDescriptor function = call.resolveFunction();
		if (function == null) {
			return;
		}

		if (!"set_Mode".equals(function.getName())) {
			return;
		}
		TypeMeta ownerType = function.getOwner();
		if (ownerType == null) {
			return;
		}

		if (!this.owner.implementsMatchingType(ownerType, BasicHttpSecurityRule.basicSecurityPattern)) {
			return;
		}

		List arguments = this.owner.getArgValues(call);
		if (arguments.isEmpty()) {
			return;
		}
		ResolvedType firstArgument = (ResolvedType) arguments.get(0);
		// Only an EnumConstantValue carries the enum type and enumerator name checked below; any
		// other constant, or no value at all, ends the check.
		ConstValue value = firstArgument.getTypeSet();
		if (value == null || !(value instanceof EnumConstantValue)) {
			return;
		}
		TypeRef enumType = ((EnumConstantValue) value).getEnumType();
		if (enumType == null) {
			return;
		}
		if (!BasicHttpSecurityRule.basicSecurityAltPattern
				.matcher(BasicHttpSecurityRule.getTypeName(enumType)).matches()) {
			return;
		}

		if (!"None".equals(((EnumConstantValue) value).getEnumeratorName())) {
			return;
		}

		this.found.add(call);
	}
}
