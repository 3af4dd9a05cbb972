/*
 * Collects CreateFromName calls on a type that WeakHashAlgorithmRule.implementsType matches to
 * CryptoConfig, when the leading constant of the first argument is a string matching
 * WeakHashAlgorithmRule.HASH_NAME_PATTERN. Each call is checked and then its children are visited
 * through accept, so calls nested in arguments are checked as well.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class CryptoConfigWeakHashVisitor extends DefaultNodeVisitor<Object, Object>
{
    private List<FunctionCall> results = new ArrayList<FunctionCall>();

    final WeakHashAlgorithmRule owner;

    CryptoConfigWeakHashVisitor(WeakHashAlgorithmRule owner)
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
        checkCryptoConfig(functionCall);
        super.accept((ProgramNode) functionCall, context);
        return null;
    }

    private void checkCryptoConfig(FunctionCall functionCall) {
        if(functionCall == null) return;
        FunctionDescriptor m;
        m = functionCall.resolveFunction();
        if(m == null) return;
        if(!("CreateFromName".equals(m.getName()))) return;
        // Match on the qualified owner type name
        TypeMeta tm = m.getOwner();
        if(!WeakHashAlgorithmRule.implementsType(tm, "System.Security.Cryptography.CryptoConfig")) return;

        // Argument values are resolved by the owning rule, so the visitor needs its owner set.
        List<ResolvedType> args = owner.getArgValues(functionCall);
        if(args.isEmpty()) return;
        ResolvedType leading = args.get(0);
        ConstValue typeSet = leading.getTypeSet();
        if(typeSet == null) return;
        // Only a string constant is checked; any other constant kind or an unknown value is not
        // reported.
        if(!(typeSet instanceof StringConst)) return;
        // The pattern must match the whole name, e.g. "MD5" and "MD5Cng" are reported but "SHA256"
        // is not.
        String hashName = ((StringConst) typeSet).getValue();
        // Weak hash names - "MD5", "SHA1", RIPEMD160, HMAC and keyed variants
        if (!WeakHashAlgorithmRule.HASH_NAME_PATTERN.matcher(hashName).matches()) return;
        results.add(functionCall);
    }
}
