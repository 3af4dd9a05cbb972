/*
 * Flags uses of MD5 or SHA1 through a type matched to HashAlgorithmName in two ways: a call to the
 * get_MD5 or get_SHA1 getter, or a constructor whose first argument has a leading constant or
 * reachable values named MD5 or SHA1. Both checks run on every call before its children are
 * visited, and each check adds the call on its own.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class WeakHashGetterVisitor extends DefaultNodeVisitor<Object, Object>
{
    private List<FunctionCall> results = new ArrayList<FunctionCall>();


    final WeakHashGetterRule owner;

    WeakHashGetterVisitor(WeakHashGetterRule owner)
    {
        this.owner = owner;
    }

    public List<FunctionCall> getResults()
    {
        return results;
    }

    @Override
    public Object visit(FunctionCall functionCall, Object context)
    {
        checkHashGetter(functionCall);
        checkHashInit(functionCall);
        super.accept((ProgramNode) functionCall, context);
        return null;
    }

    private void checkHashGetter(FunctionCall functionCall) {
        if (functionCall == null) return;
        FunctionDescriptor fn = functionCall.resolveFunction();
        if (fn == null) return;
        String name = fn.getName();
        // The pattern is a static field read through the owner reference; matches() requires the
        // whole name, so get_SHA256 is not flagged.
        if(!owner.WEAK_GETTER_PATTERN.matcher(name).matches()) return;

        TypeMeta type = fn.getOwner();
        if(!WeakHashGetterRule.implementsType(type, "System.Security.Cryptography.HashAlgorithmName")) return;
        results.add(functionCall);
    }

    private void checkHashInit(FunctionCall functionCall) {
        if (functionCall == null) return;
        FunctionDescriptor fn = functionCall.resolveFunction();
        if (fn == null) return;
        // Constructors are recognised by isConstructor or by the name init^.
        if(!fn.isConstructor() && !("init^".equals(fn.getName()))) return;
        // Match again on type also
        TypeMeta type = fn.getOwner();
        if(!WeakHashGetterRule.implementsType(type, "System.Security.Cryptography.HashAlgorithmName")) return;

        List<ResolvedType> values = owner.getArgValues(functionCall);
        if (values.isEmpty()) return;
        ResolvedType values1 = values.get(0);
        ConstValue leading = values1.getTypeSet();
        // Without a leading constant the check stops before the reachable values are tested.
        if(leading == null) return;
        // If initialized with value "SHA1" or "MD5"
        if(leading.isNamed("SHA1") || leading.isNamed("MD5")) {
            results.add(functionCall);
        }
        Set<ConstValue> allReachable = values1.getAllReachableTypes();
        if(allReachable == null || allReachable.isEmpty()) return;
        // Test whether weak hashes are reachable
        if (allReachable.stream().anyMatch(s -> s.isNamed("MD5") || s.isNamed("SHA1"))) {
            results.add(functionCall);
        }

    }
}
