/*
 * Finds calls that build a System.Net.Security.RemoteCertificateValidationCallback, through a
 * constructor or the function named init^, from a callback whose body returns true somewhere and
 * false nowhere. For each argument that is itself a function call, it resolves that call to a
 * declaration and runs a BoolReturnVisitor over the declaration. Matching calls gather in found,
 * which the owning rule returns.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CertificateCallbackVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<FunctionCall> found = new ArrayList<>();
	final CertificateCallbackRule owner;

	CertificateCallbackVisitor(CertificateCallbackRule owner) {
		this.owner = owner;
	}

	public List<FunctionCall> getFound() {
		return this.found;
	}

	@Override
	public Object visit(FunctionCall call, Object arg) {
		this.collectCallbacks(call);
		super.accept(call, arg);
		return null;
	}

	private void collectCallbacks(FunctionCall call) {
		if (call == null) {
			return;
		}

		FunctionDescriptor function = call.resolveFunction();
		if (function == null) {
			return;
		}

		if (!function.isConstructor() && !"init^".equals(function.getName())) {
			return;
		}

		TypeMeta ownerType = function.getOwner();
		if (ownerType == null) {
			return;
		}

		if (!CertificateCallbackRule.implementsType(ownerType,
				"System.Net.Security.RemoteCertificateValidationCallback")) {
			return;
		}

		// Arguments come from the rule's getArgValues and are checked one by one, so the same call
		// is added once for every argument that qualifies.
		List arguments = this.owner.getArgValues(call);
		if (arguments.isEmpty()) {
			return;
		}

		Iterator iterator = arguments.iterator();

		while (iterator.hasNext()) {
			ResolvedType argument = (ResolvedType) iterator.next();
			// Only a function-call argument can be resolved to a declaration whose returns can be
			// inspected.
			if (!(argument instanceof FunctionCall)) {
				continue;
			}

			FunctionDescriptor callback = ((FunctionCall) argument).resolveFunction();
			if (callback == null) {
				continue;
			}

			FunDecl declaration = callback.getDeclaration();
			if (declaration == null) {
				continue;
			}

			// a callback that never returns false and returns true somewhere accepts every certificate
			BoolReturnVisitor returns = new BoolReturnVisitor(this.owner);
			declaration.accept(returns, (Object) null);
			if (!returns.getFalseNodes().isEmpty()) {
				continue;
			}

			if (returns.getTrueNodes().isEmpty()) {
				continue;
			}

			this.found.add(call);
		}
	}
}
