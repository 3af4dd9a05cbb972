package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class InitPasswordVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ProgramNode> findings = new ArrayList<>();

    final InitPasswordChecker owner;

    public InitPasswordVisitor(InitPasswordChecker owner) {
        this.owner = owner;
    }

    public List<ProgramNode> getFindings() { return this.findings; }

    @Override
    public Object visit(Assignment assignmentStmt, Object unused) {
        // Checked before descending, so an outer assignment is recorded ahead of nested ones.
        checkPasswordInitField(assignmentStmt);
        super.accept((ProgramNode) assignmentStmt, unused);
        return null;
    }

    /**
     * Reports only when the value is an empty constant and the target is a password-named
     * FieldAccessExpr whose type resolves and does not descend from System.Enum.
     */
    private void checkPasswordInitField(Assignment stmt) {
        if (stmt == null)
            return;

        // Step 1: check for assignment of blank value:
        Expression target = stmt.getTarget();
        ResolvedType value = stmt.getValue();
        // Only a bare empty constant counts here. GetBytes or Trim wrappers are not recognised,
        // unlike in EmptyPasswordFieldVisitor.
        if (value.getTypeSet() == null || !value.getTypeSet().isNamed(""))
            return;

        // Step 2: check if the target field looks like it might be a password:
        if (!(target instanceof FieldAccessExpr))
            return;

        FieldAccessExpr dotExpr = (FieldAccessExpr) target;

        String fieldName = dotExpr.getReferencedName();
        if (!(InitPasswordChecker.passwordPattern.matcher(fieldName).matches() || InitPasswordChecker.pwdPattern.matcher(fieldName)
                .matches()))
            return;

        // Step 3: Check for type:
        TypeRef fieldType = dotExpr.getResolvedType();
        if (fieldType == null)
            return;

        TypeMeta typeSymbol = fieldType.getTypeMeta();
        if (typeSymbol == null)
            return;

        // Step 3b: skip enum types
        if (InitPasswordChecker.implementsType(typeSymbol, "System.Enum")) {
            return;
        }

        this.findings.add(stmt);
    }

}
