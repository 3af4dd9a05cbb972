/*
 * Works in two modes, chosen by the visitor argument. With null, each field access goes through
 * collectUnusedField. There, a static non-final field of the enclosing method's owner that appears
 * in an assignment, but not as its target, is added to unusedFields unless some constructor or
 * init^ method of that owner assigns it. That check runs a nested FieldUsageFinder with argument
 * true. In that mode only visit(Assignment) collects, putting writes to the owner's static
 * non-final fields into readFields, so the two lists are filled by different runs.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class FieldUsageFinder extends DefaultNodeVisitor<Object, Object> {
    private List<FieldAccessExpr> unusedFields = new ArrayList<>();
    private List<FieldAccessExpr> readFields = new ArrayList<>();
    final PermissionCheckRule owner;

    public FieldUsageFinder(PermissionCheckRule owner) {
        super();
        this.owner = owner;
    }

    public List<FieldAccessExpr> getUnusedFields() {
        return unusedFields;
    }

    public List<FieldAccessExpr> getReadFields() {
        return readFields;
    }

    @Override
    public Object visit(FieldAccessExpr fieldAccess, Object o) {
        // Only a run with a null argument collects accesses; the nested constructor scans pass
        // true, so they never start further scans of their own.
        if (o == null) {
            collectUnusedField(fieldAccess);
        }
        super.accept((ProgramNode)fieldAccess, o);
        return null;
    }

    private void collectUnusedField(FieldAccessExpr fieldAccess) {

        FieldMeta field = fieldAccess.getField();
        if (field == null) {
            return;
        }
        if (!field.isStatic()) {
            return;
        }
        if (field.hasModifier(Modifier.FINAL)) {
            return;
        }
        if (field.getDeclarationLocation() == null) {
            return;
        }
        if (fieldAccess.getLocation() == null) {
            return;
        }
        FunDecl funDecl = fieldAccess.getRoot();
        if (funDecl == null) {
            return;
        }
        FunctionDescriptor method = funDecl.getDefaultFunMeta();
        // With no function meta the owner check is skipped here.
        if (method != null) {
            if (field.getOwner() != method.getOwner()) {
                return;
            }
        }
        Statement parent = fieldAccess.getEnclosingStatement();
        // The access must sit in an assignment and must not be its target: in x = count the access
        // to count is checked, while in count = x it is not.
        if (!(parent instanceof Assignment)) {
            return;
        }
        Assignment assignment = (Assignment) (parent);
        Expression target = assignment.getTarget();
        if (target == fieldAccess) {
            return;
        }
        FunctionDescriptor jvmMethod = fieldAccess.getRoot().getDefaultFunMeta();
        // With no function meta there are no constructors to scan, so the access is dropped here,
        // unlike the owner-match check above, which is merely skipped.
        TypeMeta owner = jvmMethod == null ? null : jvmMethod.getOwner();
        if (owner == null) {
            return;
        }
        FluentList<FunctionDescriptor> methods = owner.getAllMethods();
        // a field that some constructor assigns is not reported
        for (FunctionDescriptor other : methods) {
            // Only constructors and methods named init^ are scanned; every other method of the
            // owner is ignored.
            if (!other.isConstructor() && !"init^".equals(other.getName())) {
                continue;
            }
            FunDecl otherDecl = other.getDeclaration();
            if (otherDecl == null) {
                continue;
            }
            FieldUsageFinder collector = new FieldUsageFinder(this.owner);
            otherDecl.accept(collector, true);
            // Fields are matched by identity of the FieldMeta, not by name.
            if (collector.getReadFields().stream().anyMatch(access -> access.getField() == field)) {
                return;
            }
        }
        unusedFields.add(fieldAccess);
    }

    @Override
    public Object visit(Assignment assignment, Object o) {
       // Collects only in the nested mode, whose argument is non-null.
       if (o != null) {
           collectReadField(assignment);
        }
       super.accept((ProgramNode)assignment, o);
       return null;
    }

    private void collectReadField(Assignment assignment) {

        Expression target = assignment.getTarget();
        if (!(target instanceof FieldAccessExpr)) {
            return;
        }
        FieldAccessExpr fieldAccess = (FieldAccessExpr) (target);
        FieldMeta field = fieldAccess.getField();
        if (field == null) {
            return;
        }
        // Same filters as the access side: the field must be static, non-final and, when a
        // function meta exists, declared by the method's owner.
        if (!field.isStatic()) {
            return;
        }
        if (field.hasModifier(Modifier.FINAL)) {
            return;
        }
        FunDecl funDecl = fieldAccess.getRoot();
        if (funDecl == null) {
            return;
        }
        FunctionDescriptor method = funDecl.getDefaultFunMeta();
        if (method != null) {
            if (field.getOwner() != method.getOwner()) {
                return;
            }
        }
        ResolvedType value = assignment.getValue();
        ConstValue constValue = value.getTypeSet();
        // A write whose value's type set is the constant named null is not kept, so a constructor
        // that only sets the field to null does not exempt it.
        if (constValue != null && constValue.isNamed("null")) {
            return;
        }
        readFields.add(fieldAccess);
    }
}
