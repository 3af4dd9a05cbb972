/*
 * Marks the return slot of public, non-constructor methods on types implementing a
 * ClientBase-named type, unless the method's type name is blank or boolean. methodSignature asks
 * isNonBoolClientProperty and, on a match, wraps getReturnSlot in toSlotPath as the single
 * receiver.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import cn.com.solbevel.util.TextUtils;

/**
 * ClientBase方法返回的属性节点
 */
public class ClientBasePropertyRule extends OperationRule {
    /**
     * matches() needs the whole name to fit, so bool, boolean and System.Boolean pass while
     * System.Int32 does not.
     */
    public static final Pattern boolTypePattern = Pattern.compile("bool.*|System\\.Boolean");
    public static final Pattern clientBasePattern = Pattern.compile("System.ServiceModel.ClientBase.*");

    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor fun1) {
        List<ReceiverRef> list = new ArrayList<>();
        if (isNonBoolClientProperty(fun1)) {
            list.add(toSlotPath(getReturnSlot(fun1)));
        }
        return list;
    }

    private boolean isNonBoolClientProperty(FunctionDescriptor funMeta) {
        if (funMeta == null) {
            return false;
        }
        // Methods named init^ are excluded along with those flagged as constructors.
        if (!funMeta.isPublic() || funMeta.isConstructor() || "init^".equals(funMeta.getName())) {
            return false;
        }
        TypeMeta typeMeta = funMeta.getOwner();
        if (typeMeta == null) {
            return false;
        }
        if (!implementsMatchingType(typeMeta, clientBasePattern)) {
            return false;
        }
        TypeRef methodType = funMeta.getMethodType();
        if (methodType == null) {
            return false;
        }
        String typeName = getTypeName(methodType);
        if (TextUtils.isBlank(typeName) || boolTypePattern.matcher(typeName).matches()) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        return "B03E809F-6E5F-43E0-A6C1-4DC6380F6E7C";
    }
}
