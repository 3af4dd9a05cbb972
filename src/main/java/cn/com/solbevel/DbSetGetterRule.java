/*
 * Marks the return slot of DbContext getters whose return type implements an IDbSet type, while
 * other functions contribute an empty signature list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DbSetGetterRule extends OperationRule {
	private final static Pattern dbSetPattern = Pattern.compile("System.Data.Entity.IDbSet.*");

	@Override
	public String getId() {
		return "47C28F0E-D0C5-420F-9571-8D58DA82A7B7";
	}

	@Override
	public List<ReceiverRef> methodSignature(FunctionDescriptor fn) {
		List<ReceiverRef> result = new ArrayList<>();
		if (isDbSetGetter(fn)) {
			result.add(toSlotPath(getReturnSlot(fn)));
		}
		return result;
	}

	private boolean isDbSetGetter(FunctionDescriptor fn) {
		// The name check is by prefix: get_Customers passes and GetCustomers does not.
		if (!Pattern.matches("get_.*", fn.getName())) {
			return false;
		}
		if (!implementsType(fn.getOwnerType(), "System.Data.Entity.DbContext")) {
			return false;
		}
		// A missing method type or type metadata rejects the function rather than failing.
		TypeRef typeRef = fn.getMethodType();
		if (typeRef == null) {
			return false;
		}
		TypeMeta typeMeta = typeRef.getTypeMeta();
		if (typeMeta == null) {
			return false;
		}
		if (!implementsMatchingType(typeMeta, dbSetPattern)) {
			return false;
		}
		return true;
	}
}
