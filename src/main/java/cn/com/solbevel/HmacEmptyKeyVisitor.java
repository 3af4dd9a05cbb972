/*
 * Records construction calls on types implementing HMAC whose first argument resolves to a
 * constant named by empty text. Each call is checked before the default accept, and hits are kept
 * in the matches list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class HmacEmptyKeyVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> matches = new ArrayList<>();
    final HmacEmptyKeyRule rule;
    
    HmacEmptyKeyVisitor(HmacEmptyKeyRule rule) {
        this.rule = rule;
    }
    
    public List<FunctionCall> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkHmacEmptyKey(call);
        super.accept(call, data);
        return null;
    }
    
    private void checkHmacEmptyKey(FunctionCall call) {
        if (call == null) return;
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        // A call passes this guard when its descriptor is a constructor or is named init^.
        if (!fun.isConstructor() && !"init^".equals(fun.getName())) return;
        if (!HmacEmptyKeyRule.implementsType(fun.getOwner(), "System.Security.Cryptography.HMAC")) return;
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        if (argVals.isEmpty()) return;
        ResolvedType arg0 = argVals.get(0);
        ConstValue value = arg0.getTypeSet();
        if (value == null) return;
        // A non-constant key, or any other constant value, leaves the call unrecorded.
        if (!value.isNamed("")) return;
        this.matches.add(call);
    }
}
