/*
 * Reports calls to set_Expires on System.Web.HttpCookie whose first argument has type
 * System.DateTime, unless that argument is a field access named MinValue. Every branch passes the
 * call on to super.visit, so calls nested inside it are still walked.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class CookieExpiresVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<FunctionCall> found = new ArrayList<>();
	final CookieExpiresRule owner;

	public CookieExpiresVisitor(CookieExpiresRule owner) {
		this.owner = owner;
	}

	public List<FunctionCall> getFound() {
		return this.found;
	}

	@Override
	public Object visit(FunctionCall call, Object arg) {
		if (call == null) {
			super.visit(call, arg);
			return null;
		} else {
			FunctionDescriptor function = call.resolveFunction();
			TypeMeta ownerType = function == null ? null : function.getOwner();
			if (ownerType == null) {
				super.visit(call, arg);
				return null;
			} else {
				if (function.getName().equals("set_Expires") && ownerType.getRawName().equals("System.Web.HttpCookie")) {
					List arguments = this.owner.getArgValues(call);
					// Takes the first argument as the assigned value, so at least one argument is
					// expected here.
					ResolvedType value = (ResolvedType) arguments.get(0);
					TypeMeta valueType = value == null || value.getResolvedType() == null ? null : value.getResolvedType().getTypeMeta();
					if (valueType != null && valueType.getRawName().equals("System.DateTime")) {
						// Example: DateTime.MinValue is a field access named MinValue and is not
						// reported, while a local DateTime variable or any other DateTime field is
						// reported.
						if (!(value instanceof FieldAccessExpr)) {
							this.found.add(call);
						} else {
							FieldAccessExpr access = (FieldAccessExpr) value;
							if (!access.getFieldName().equals("MinValue")) {
								this.found.add(call);
							}
						}
					}
				}

				super.visit(call, arg);
				return null;
			}
		}
	}
}
