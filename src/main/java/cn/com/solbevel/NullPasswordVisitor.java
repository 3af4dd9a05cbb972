/*
 * Records assignments that store null into a field whose name looks like a password, leaving out
 * enum-typed fields. NullPasswordRule runs this visitor only on functions named init^. Each
 * Assignment is checked by recordNullPasswordAssignment, and then its children are visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class NullPasswordVisitor extends DefaultNodeVisitor<Object, Object> {
    private List<ProgramNode> candidates = new ArrayList<>();
    final NullPasswordRule owner;

    public List<ProgramNode> getCandidates() {
        return candidates;
    }

    private void recordNullPasswordAssignment(Assignment assignment) {
        if (assignment == null) {
            return;
        }

        Expression target = assignment.getTarget();
        ResolvedType value = assignment.getValue();

        // 1. value 必须是 null 常量
        if (value.getTypeSet() == null || !value.getTypeSet().isNamed("null")) {
            return;
        }

        // 2. target 必须是字段访问
        if (!(target instanceof FieldAccessExpr)) {
            return;
        }
        FieldAccessExpr field = (FieldAccessExpr) target;

        // 3. 字段名必须像密码字段
        String fieldName = field.getReferencedName();
        // Both patterns match the whole name case-insensitively. userPassword, DB_PASSWD and
        // adminPwd pass, while passphrase does not.
        if (!(NullPasswordRule.passwordPattern.matcher(fieldName).matches() || NullPasswordRule.pwdPattern.matcher(fieldName).matches())) {
            return;
        }

        // 4. 字段类型不能是枚举
        TypeRef t1 = field.getResolvedType();
        if (t1 == null) {
            return;
        }

        TypeMeta type = t1.getTypeMeta();
        if (type == null) {
            return;
        }

        // An enum-typed field such as PasswordFormat is not reported even when it is assigned
        // null.
        if (NullPasswordRule.implementsType(type, "System.Enum")) {
            return;
        }

        // 5. 命中结果
        candidates.add(assignment);
    }

    @Override
    public Object visit(Assignment assignment, Object o) {
        recordNullPasswordAssignment(assignment);

        // The check runs before descending, so assignments nested inside this one are examined
        // too.
        super.accept((ProgramNode) assignment, o);
        return null;
    }

    public NullPasswordVisitor(NullPasswordRule rule) {
        owner = rule;
    }
}
