/*
 * Marks the return slot of get_-named methods on types implementing
 * Microsoft.EntityFrameworkCore.DbContext whose return type implements a type matching
 * dbSetPattern. methodSignature yields one receiver on a match and an empty list otherwise.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DbSetPropertyRule extends OperationRule {
    final public static Pattern dbSetPattern = Pattern.compile("Microsoft.EntityFrameworkCore.DbSet.*");

    @Override
    public List<ReceiverRef> methodSignature(FunctionDescriptor fun1) {
        List<ReceiverRef> list = new ArrayList<ReceiverRef>();
        if (isDbSetGetter(fun1)) {
            list.add(toSlotPath(getReturnSlot(fun1)));
        }
        return list;
    }

    private boolean isDbSetGetter(FunctionDescriptor fun1) {
        // Pattern.matches needs the whole name to fit, so get_Users passes while Users does not;
        // fun1 must be non-null here.
        if (!Pattern.matches("get_.*", fun1.getName())) {
            return false;
        }
        TypeMeta typeMeta = fun1.getOwner();
        if (!implementsType(typeMeta, "Microsoft.EntityFrameworkCore.DbContext")) {
            return false;
        }
        TypeRef methodType = fun1.getMethodType();
        if (methodType == null) {
            return false;
        }
        // The return type's TypeMeta is tested against the pattern, so an unresolved return type
        // gives false.
        TypeMeta returnType = methodType.getTypeMeta();
        if (returnType == null) {
            return false;
        }
        if (!implementsMatchingType(returnType, dbSetPattern)) {
            return false;
        }
        return true;
    }

    @Override
    public String getId() {
        return "7F31FD01-6777-4E27-BFB6-FF800DFFBA26";
    }
}
