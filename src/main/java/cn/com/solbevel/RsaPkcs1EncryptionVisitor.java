/*
 * Records calls that construct an EncryptionMethod, or set its KeyAlgorithm, when the first
 * argument is the XML Encryption rsa-1_5 algorithm identifier. The argument is tested by its
 * direct constant and then against the set from getAllReachableTypes. Each FunctionCall is checked
 * before the default accept, and hits build up in matches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class RsaPkcs1EncryptionVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> matches = new ArrayList<>();
    final RsaPkcs1EncryptionRule rule;
    
    RsaPkcs1EncryptionVisitor(RsaPkcs1EncryptionRule rule) {
        this.rule = rule;
    }
    
    public List<FunctionCall> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkRsa15Algorithm(call);
        super.accept(call, data);
        return null;
    }
    
    private void checkRsa15Algorithm(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        // Three callee forms pass this guard: a constructor, a function named init^, or the
        // KeyAlgorithm setter.
        if (!fun.isConstructor() && !"init^".equals(fun.getName()) && !"set_KeyAlgorithm".equals(fun.getName())) return;
        if (!RsaPkcs1EncryptionRule.implementsType(fun.getOwner(), "System.Security.Cryptography.Xml.EncryptionMethod")) return;
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        if (argVals.isEmpty()) return;
        ResolvedType arg0 = argVals.get(0);
        ConstValue value = arg0.getTypeSet();
        // Without a direct constant the call is dropped, so the reachable-values check below runs
        // only when a constant exists.
        if (value == null) return;
        if (value.isNamed("http://www.w3.org/2001/04/xmlenc#rsa-1_5")) {
            this.matches.add(call);
        }
        Set<ConstValue> values = arg0.getAllReachableTypes();
        if (values == null || values.isEmpty()) return;
        if (values.stream().anyMatch(candidate -> candidate.isNamed("http://www.w3.org/2001/04/xmlenc#rsa-1_5"))) {
            this.matches.add(call);
        }
    }
}
