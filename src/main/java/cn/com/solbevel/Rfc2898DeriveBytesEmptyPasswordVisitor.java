/*
 * Walks a function and collects the constructor calls that the rule flags. Each call is checked
 * first and then passed on to the base visitor's accept. Matches build up in one list per visitor,
 * and getMatches returns that list itself.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class Rfc2898DeriveBytesEmptyPasswordVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> matches = new ArrayList<>();
    final Rfc2898DeriveBytesEmptyPasswordRule rule;
    
    Rfc2898DeriveBytesEmptyPasswordVisitor(Rfc2898DeriveBytesEmptyPasswordRule rule) {
        this.rule = rule;
    }
    
    public List<FunctionCall> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkRfc2898DeriveBytes(call);
        // The check runs before super.accept, so a call is added ahead of anything that accept
        // leads to.
        super.accept(call, data);
        return null;
    }
    
    private void checkRfc2898DeriveBytes(FunctionCall call) {
        if (call == null) return;
        // A call whose target does not resolve is left unreported.
        FunctionDescriptor fun = call.resolveFunction();
        if (fun == null) return;
        if (!fun.isConstructor() && !"init^".equals(fun.getName())) return;
        // Subtypes of Rfc2898DeriveBytes match as well.
        if (!Rfc2898DeriveBytesEmptyPasswordRule.implementsType(fun.getOwner(), "System.Security.Cryptography.Rfc2898DeriveBytes")) return;
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        // Calls without arguments are skipped. Only the first argument is inspected.
        if (argVals.isEmpty()) return;
        ResolvedType arg0 = argVals.get(0);
        ConstValue value = arg0.getTypeSet();
        // An argument with no known constant value is not reported.
        if (value == null) return;
        // NullConstant is excluded explicitly, so a null literal is never reported even if it
        // answers to the empty name.
        if (!(value instanceof NullConstant) && value.isNamed("")) {
            this.matches.add(call);
        }
    }
}
