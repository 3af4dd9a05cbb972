/*
 * Flags calls to set_Mode that resolve to a method of a
 * System.Security.Cryptography.SymmetricAlgorithm subtype and whose second argument is the ECB
 * enumerator of System.Security.Cryptography.CipherMode. Each FunctionCall visit checks the call
 * and then passes it on to the base visitor. Flagged calls accumulate in violations.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class EcbCipherModeVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<FunctionCall> violations = new ArrayList<>();

    final EcbCipherModeRule owner;

    public EcbCipherModeVisitor(EcbCipherModeRule owner) {
        this.owner = owner;
    }

    /** Problematic invocations of SymmetricAlgorithm::set_Mode */
    public List<FunctionCall> getViolations() {
        return violations;
    }

    /**
     * Replaces the list that later findings are added to, so getViolations returns the new list
     * from then on.
     */
    public void setViolations(List<FunctionCall> violations) {
        this.violations = violations;
    }

    @Override
    public Object visit(FunctionCall cs, Object arg) {
        checkCipherMode(cs);
        super.accept(cs, arg);
        return null;
    }

    private void checkCipherMode(FunctionCall cs) {
        if (cs == null) {
            return;
        }

        if (!"set_Mode".equals(cs.getReferencedName())) {
            return;
        }

        FunctionDescriptor function = cs.resolveFunction();
        if (function == null) {
            return;
        }

        TypeMeta declaringType = function.getOwner();
        if (declaringType == null) {
            return;
        }

        if (!EcbCipherModeRule.implementsType(declaringType, "System.Security.Cryptography.SymmetricAlgorithm")) {
            return;
        }

        // check param count
        List<?> formals = cs.getArguments();
        if (formals == null || formals.size() < 2) {
            return;
        }

        // The mode is read from the second argument, which is why the check above requires at
        // least two arguments.
        Expression rhs = (Expression) formals.get(1);
        ConstValue constVal = rhs.getTypeSet();
        if (constVal == null) {
            return;
        }

        // Only an EnumConstantValue is inspected, and any other kind of constant is ignored. The
        // enum type must display exactly as CipherMode, and the enumerator name must be ECB.
        if (constVal instanceof EnumConstantValue) {
            TypeRef enumType = ((EnumConstantValue) constVal).getEnumType();
            if (enumType != null && "System.Security.Cryptography.CipherMode".equals(enumType.getTypeMeta().getDisplayName())
                    && "ECB".equals(((EnumConstantValue) constVal).getEnumeratorName())) {
                violations.add(cs);
            }
        }
    }

}
