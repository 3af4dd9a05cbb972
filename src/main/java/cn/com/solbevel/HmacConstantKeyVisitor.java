/*
 * Flags calls that construct a type implementing HMAC when the first argument resolves to a
 * constant other than null or empty. Each call is checked, then traversal continues into its
 * children, and hits accumulate in findings.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class HmacConstantKeyVisitor extends DefaultNodeVisitor<Object, Object> {

	private List<FunctionCall> findings = new ArrayList<>();

	final HmacConstantKeyChecker owner;

	HmacConstantKeyVisitor(HmacConstantKeyChecker owner) {
		this.owner = owner;
	}

	public List<FunctionCall> getFindings() {
		return this.findings;
	}

	@Override
	public Object visit(FunctionCall call, Object unused) {
		checkHmacKey(call);
		super.accept((ProgramNode) call, unused);
		return null;
	}

	private void checkHmacKey(FunctionCall call) {
		if (call == null) {
			return;
		}

		// Step 1: Test on resolved name:
		FunctionDescriptor resolvedFun = call.resolveFunction();
		if (resolvedFun == null) {
			return;
		}

		// A constructor is recognised either by the descriptor flag or by the name init^, so both
		// forms reach the owner check.
		if (!resolvedFun.isConstructor() && !"init^".equals(resolvedFun.getName())) {
			return;
		}

		TypeMeta owner = resolvedFun.getOwner();
		if (!HmacConstantKeyChecker.implementsType(owner, "System.Security.Cryptography.HMAC")) {
			return;
		}

		// Step 2: Check for a hard coded key:
		List<ResolvedType> arguments = this.owner.getArgValues(call);
		if (arguments.isEmpty()) {
			return;
		}

		ResolvedType arg1 = arguments.get(0);

		ConstValue type = arg1.getTypeSet();
		if (type == null) {
			return;
		}

		// A null or empty constant is not reported; any other constant first argument is.
		if (!type.isNamed("null") && !type.isNamed("")) {
			this.findings.add(call);
		}
	}
}
