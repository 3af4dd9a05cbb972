/*
 * Keeps two lists during one walk: every terminal statement seen, and those that match. A
 * statement matches when it sits in an IsValid method of a type implementing ValidationAttribute
 * and is linked to a field access of a member named Success on a type implementing
 * ValidationResult. The owner rule reads both lists after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ValidationResultCollector extends DefaultNodeVisitor<Object, Object> {
    private List<ProgramNode> results = new ArrayList<>();
    /**
     * Holds all terminal statements, matching or not; the rule uses its size to decide whether to
     * report.
     */
    private List<TerminalStatement> validations = new ArrayList<>();
    final ValidationResultRule owner;

    public ValidationResultCollector(ValidationResultRule OwnerRule) {
        super();
        this.owner = OwnerRule;
    }

    public List<ProgramNode> getResults() {
        return this.results;
    }

    public List<TerminalStatement> getValidations() {
        return this.validations;
    }

    @Override
    public Object visit(TerminalStatement Node, Object Data) {
        // Added before the check, so the count covers every statement, including ones that fail
        // it.
        this.validations.add(Node);
        checkValidationResult(Node);
        super.accept(Node, Data);
        return null;
    }

    private void checkValidationResult(TerminalStatement Node) {
        if (Node == null)
            return;
        FunDecl fn = Node.getRoot();
        if (fn == null) {
            return;
        }
        FunctionDescriptor fm = fn.getDefaultFunMeta();
        if (fm == null)
            return;
        if (!"IsValid".equals(fm.getName()))
            return;
        TypeMeta declClass = fm.getOwner();
        if (declClass == null)
            return;
        if (!ValidationResultRule.implementsType(declClass, "System.ComponentModel.DataAnnotations.ValidationAttribute"))
            return;
        // Only a direct field access can match; any other linked expression is skipped.
        ResolvedType Value = Node.getLinkedNode();
        if (Value == null)
            return;
        if (!(Value instanceof FieldAccessExpr)) {
            return;
        }
        FieldMeta field = ((FieldAccessExpr) Value).getField();
        // Example: a statement linked to ValidationResult.Success inside IsValid passes this and
        // the owner check and is recorded.
        if (!"Success".equals(field.getMemberName()))
            return;
        TypeMeta fieldOwner = field.getOwner();
        if (fieldOwner == null)
            return;
        if (!ValidationResultRule.implementsType(fieldOwner, "System.ComponentModel.DataAnnotations.ValidationResult"))
            return;
        this.results.add(Node);
    }
}
