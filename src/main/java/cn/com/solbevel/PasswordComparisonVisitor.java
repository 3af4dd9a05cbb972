package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Flags Equals or Compare calls where one side is an empty constant and the other is a variable or
 * field reference named like a password whose type is not boolean. The receiver and first argument
 * are tried in both orders, so password.Equals("") and "".Equals(password) are both reported.
 */
class PasswordComparisonVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> findings = new ArrayList<>();

    final PasswordComparisonChecker owner;

    PasswordComparisonVisitor(PasswordComparisonChecker owner) {
        this.owner = owner;
    }

    public List<ProgramNode> getFindings() { return this.findings; }

    @Override
    public Object visit(FunctionCall call, Object unused) {
        checkComparisonCall(call);
        super.accept((ProgramNode) call, unused);
        return null;
    }
 
    private void checkComparisonCall(FunctionCall call) {
        if (call == null)
            return;
        
        // Calls are selected by referenced name only, without resolving the method, so any method
        // named Equals or Compare qualifies.
        if (!"Equals".equals(call.getReferencedName()) && !"Compare".equals(call.getReferencedName()))
            return;
        
        ResolvedType receiver = this.owner.getReceiverValue(call);
        List<ResolvedType> args = this.owner.getArgValues(call);
        // A call with no arguments has nothing to compare and is skipped; a null receiver is
        // rejected later by isPasswordComparison.
        if (args.isEmpty())
            return;
        
        ResolvedType arg = args.get(0);
        // Trying both argument orders lets the empty constant sit on either side of the
        // comparison.
        if (isPasswordComparison(receiver, arg) || isPasswordComparison(arg, receiver))
            this.findings.add(call);
    }

    /**
     * Returns true when candidateEmptyString is an empty constant and candidateField is a VarNode
     * or FieldAccessExpr whose whole name matches the password pattern and whose type name is
     * neither blank nor boolean.
     */
    private boolean isPasswordComparison(ResolvedType candidateField, ResolvedType candidateEmptyString) {
        if (candidateField == null || candidateEmptyString == null)
            return false;
        
        // candidateEmptyString must be an empty string literal:
        ConstValue type = candidateEmptyString.getTypeSet();
        if (type == null || !type.isNamed(""))
            return false;
        
        // candidateField must be named like a password.
        if (candidateField instanceof VarNode || candidateField instanceof FieldAccessExpr) {
            Expression dotExpr = (Expression)candidateField;
            String fieldName = dotExpr.getReferencedName();
            if (StringUtils.isNotBlank(fieldName) && PasswordComparisonChecker.passwordNamePattern.matcher(fieldName).matches()) {
                
                // ignore booleans for password fields
                String typeName = this.owner.getTypeName(dotExpr.getResolvedType());
                // A blank type name also rejects, so a field whose type name cannot be obtained is
                // not reported; the bool prefix covers short names such as bool.
                if (StringUtils.isNotBlank(typeName) && !"System.Boolean".equals(typeName) && !typeName.startsWith("bool"))
                return true;
            }
        }
        return false;
    }
}
