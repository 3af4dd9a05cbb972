/*
 * Flags Equals or Compare calls where one side is a variable or field with a password-like name
 * and the other side is any value except a constant named null or empty. The receiver and the
 * first argument are tried in both orders, so pwd.Equals("x") and "x".Equals(pwd) are both caught.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class HardcodedPasswordComparisonVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> matches = new ArrayList<>();
    final HardcodedPasswordComparisonRule rule;
    
    HardcodedPasswordComparisonVisitor(HardcodedPasswordComparisonRule rule) {
        this.rule = rule;
    }
    
    public List<ProgramNode> getMatches() {
        return this.matches;
    }

    @Override
    public Object visit(FunctionCall call, Object data) {
        this.checkComparisonCall(call);
        super.accept(call, data);
        return null;
    }
    
    private void checkComparisonCall(FunctionCall call) {
        if (call == null) return;
        // The match is on the referenced name only and the callee is not resolved, so any method
        // called Equals or Compare qualifies.
        if (!"Equals".equals(call.getReferencedName()) && !"Compare".equals(call.getReferencedName())) return;
        ResolvedType receiver = HardcodedPasswordComparisonRule.getReceiverValue(call);
        List<ResolvedType> argVals = this.rule.getArgValues(call);
        if (argVals.isEmpty()) return;
        ResolvedType arg0 = argVals.get(0);
        if (!isPasswordComparison(receiver, arg0) && !isPasswordComparison(arg0, receiver)) return;
        this.matches.add(call);
    }

    private boolean isPasswordComparison(ResolvedType rt1, ResolvedType rt2) {
        if (rt1 == null || rt2 == null) return false;
        ConstValue value = rt2.getTypeSet();
        if (value != null && (value.isNamed("null") || value.isNamed(""))) {
            return false;
        }
        // Only plain variables and field accesses are checked by name. For example, a call result
        // like GetPassword() never matches here.
        if (rt1 instanceof VarNode || rt1 instanceof FieldAccessExpr) {
            Expression expr = (Expression) rt1;
            String name = expr.getReferencedName();
            if (StringUtils.isNotBlank(name) && HardcodedPasswordComparisonRule.passwordPattern.matcher(name).matches()) {
                String typeName = HardcodedPasswordComparisonRule.getTypeName(expr.getResolvedType());
                // Boolean-typed names such as a passwordSet flag are skipped: the type name must
                // be non-blank, must not be System.Boolean and must not begin with bool.
                if (StringUtils.isNotBlank(typeName) && !"System.Boolean".equals(typeName) && !typeName.startsWith("bool")) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
