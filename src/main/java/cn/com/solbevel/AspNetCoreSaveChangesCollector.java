/*
 * Walks a tree and records every call to SaveChanges or SaveChangesAsync made on a DbContext type,
 * keeping them in visit order in a list read back through getSaveCalls. Each call is checked
 * before its children are walked, so an outer call comes before calls nested in its arguments.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Collects calls, nested ones included, to SaveChanges or SaveChangesAsync whose resolved owner is
 * a DbContext subtype.
 */
public class AspNetCoreSaveChangesCollector extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> saveCalls = new ArrayList<>();
    final AspNetCoreActionChecker owner;

    public AspNetCoreSaveChangesCollector(AspNetCoreActionChecker checker) {
        owner = checker;
    }

    public List<FunctionCall> getSaveCalls() {
        return saveCalls;
    }

    @Override
    public Object visit(FunctionCall call, Object arg) {
        collectSaveChanges(call);
        super.accept(call, arg);
        return null;
    }

    private void collectSaveChanges(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor function = call.resolveFunction();
        // The owner type decides the match, so a same-named method on an unrelated class is not
        // collected.
        TypeMeta type = function.getOwner();
        // This is a whole-name match, so "SaveChangesAsyncCore" would not count.
        if (Pattern.matches("SaveChanges(Async)?", function.getName()) &&
                AspNetCoreActionChecker.implementsType(type,
                        "Microsoft.EntityFrameworkCore.DbContext")) {
            saveCalls.add(call);
        }
    }
}
