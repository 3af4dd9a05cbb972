/*
 * Collects CreateFromName calls on a type matched to CryptoConfig whose first argument has a
 * leading constant that is a non-blank string fully matching WeakCipherRule.CIPHER_PATTERN. Each
 * call is checked, then its children are visited so nested calls are checked too.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

class WeakCipherVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<FunctionCall> results = new ArrayList<FunctionCall>();


    final WeakCipherRule owner;

    WeakCipherVisitor(WeakCipherRule owner) {
        this.owner = owner;
    }

    public List<FunctionCall> getResults() {
        return results;
    }

    @Override
    public Object visit(FunctionCall functionCall, Object context) {
        checkCryptoConfigCipher(functionCall);
        super.accept((ProgramNode) functionCall, context);
        return null;
    }

    /**
     * Flags CryptoConfig.CreateFromName calls whose first argument names a weak cipher.
     */
    private void checkCryptoConfigCipher(FunctionCall functionCall) {
        if (functionCall == null) return;
        FunctionDescriptor m;
        m = functionCall.resolveFunction();
        if (m == null) return;
        if(!("CreateFromName".equals(m.getName()))) return;
        // Match on the qualified owner type name
        TypeMeta tm = m.getOwner();
        if(!WeakCipherRule.implementsType(tm, "System.Security.Cryptography.CryptoConfig")) return;

        // Argument values are resolved by the owning rule.
        List<ResolvedType> args = owner.getArgValues(functionCall);
        if(args.isEmpty()) return;
        ResolvedType leading = args.get(0);
        ConstValue typeSet = leading.getTypeSet();
        if(typeSet == null) return;
        // Only string constants are considered; other constant kinds and unknown values are
        // skipped.
        if(!(typeSet instanceof StringConst)) return;
        String cipherName = ((StringConst) typeSet).getValue();
        if(TextUtils.isBlank(cipherName)) return;

        // matches() requires the whole name to fit, e.g. "TripleDES" is flagged but
        // "TripleDESCryptoServiceProvider" is not.
        if (!WeakCipherRule.CIPHER_PATTERN.matcher(cipherName).matches()) return;
        results.add(functionCall);
    }
}
