/*
 * Finds assignments that store a null-like value into a variable or field whose name contains pwd,
 * on behalf of the rule that constructs it. visit(Assignment) runs recordIfSensitive, which checks
 * the target with isSensitiveTarget and only then the value with isNullLike. Passing assignments
 * are added to candidates, and the visit then descends into the node's children. isNullLike asks
 * the owning rule for call argument values and receivers. After a traversal, getCandidates gives
 * the collected nodes in visit order.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import cn.com.solbevel.util.TextUtils;

/**
 * Records assignments whose target name contains "pwd" and whose value is null-like.
 */
public class NullPasswordFieldVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Case-insensitive, and matches names such as dbPwd. A name like "password" does not match.
     */
    private final Pattern passwordPattern = Pattern.compile("(?i).*pwd.*");
    /**
     * Type names starting with "bool" or "System.Web.UI." are excluded, along with System.Boolean.
     */
    private final Pattern typePattern = Pattern.compile("(bool|System\\.Web\\.UI\\.).*");
    /**
     * The match can fall anywhere in the name, so both GetBytes and a longer name such as
     * GetBytesCount count as a GetBytes call.
     */
    private final Pattern getBytesPattern = Pattern.compile(".*GetBytes.*");
    /**
     * This is also a substring match, so a call named TrimEnd or ToLowerInvariant passes as a
     * conversion.
     */
    private final Pattern conversionPattern = Pattern.compile(".*(ToCharArray|ToLower|ToUpper|Trim).*");

    /**
     * getCandidates returns this list itself, not a copy, so assignments recorded after that call
     * still appear in it.
     */
    private List<ProgramNode> candidates = new ArrayList<>();
    /**
     * Supplies argument values and receivers to isNullLike.
     */
    final NullPasswordFieldRule owner;

    public List<ProgramNode> getCandidates() {
        return candidates;
    }

    /**
     * Null-like means one of three things: the null constant, a GetBytes call whose first argument
     * is null, or a ToCharArray, ToLower, ToUpper or Trim call on a null receiver. Example:
     * GetBytes(null).
     */
    private boolean isNullLike(ResolvedType value) {
        ConstValue typeSet = value.getTypeSet();
        // A value with no known constant (typeSet null) never passes this first test.
        if (typeSet != null && typeSet.isNamed("null")) {
            return true;
        }

        if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            String name = call.getReferencedName();
            // A call with no usable name is rejected before either pattern is tried.
            if (TextUtils.isBlank(name)) {
                return false;
            }

            if (getBytesPattern.matcher(name).matches()) {
                // Only the first argument is examined. A null or empty argument list, or a
                // non-null first argument, falls through to the conversion check below.
                List<ResolvedType> args = owner.getArgValues(call);
                if (args != null && !args.isEmpty()) {
                    ConstValue arg0 = args.get(0).getTypeSet();
                    if (arg0 != null && arg0.isNamed("null")) {
                        return true;
                    }
                }
            }

            if (conversionPattern.matcher(name).matches()) {
                // For a conversion, the receiver rather than an argument must be the null
                // constant.
                ResolvedType receiver = NullPasswordFieldRule.getReceiverValue(call);
                if (receiver.getTypeSet() != null && receiver.getTypeSet().isNamed("null")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Variables and fields are tested the same way. A field with an unresolved or blank type name
     * is rejected before the type patterns run.
     */
    private boolean isSensitiveTarget(Expression target) {
        if (target instanceof VarNode) {
            VarNode var = (VarNode) target;
            String varName = var.getReferencedName();
            // Matching is case-insensitive, so userPWD and dbPwdHash both qualify; a blank name is
            // skipped first.
            if (StringUtils.isNotBlank(varName) && passwordPattern.matcher(varName).matches()) {
                String typeName = NullPasswordFieldRule.getTypeName(var.getResolvedType());
                // typePattern is case-sensitive and anchored at the start. So boolean and
                // System.Web.UI.WebControls.TextBox are excluded, Boolean is not, and only the
                // exact name System.Boolean catches that type.
                if (StringUtils.isNotBlank(typeName) && !"System.Boolean".equals(typeName)
                        && !typePattern.matcher(typeName).matches()) {
                    return true;
                }
            }
        }

        if (target instanceof FieldAccessExpr) {
            FieldAccessExpr field = (FieldAccessExpr) target;
            String fieldName = field.getReferencedName();
            if (passwordPattern.matcher(fieldName).matches()) {
                TypeRef t1 = field.getResolvedType();
                if (t1 == null) {
                    return false;
                }
                String typeName = NullPasswordFieldRule.getTypeName(t1);
                if (TextUtils.isBlank(typeName)) {
                    return false;
                }
                if (!"System.Boolean".equals(typeName) && !typePattern.matcher(typeName).matches()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Both target and value must qualify, and only the assignment node itself is recorded.
     */
    private void recordIfSensitive(Assignment assignment) {
        if (assignment == null) {
            return;
        }

        Expression target = assignment.getTarget();
        ResolvedType value = assignment.getValue();

        // The && short-circuits, so isNullLike and its calls into the owning rule run only for
        // targets that passed.
        if (isSensitiveTarget(target) && isNullLike(value)) {
            candidates.add(assignment);
        }
    }

    @Override
    public Object visit(Assignment assignment, Object o) {
        recordIfSensitive(assignment);

        // Children are still visited, so nested assignments are checked too.
        super.accept((ProgramNode) assignment, o);
        // The visitor's result is unused; findings go only to candidates.
        return null;
    }

    public NullPasswordFieldVisitor(NullPasswordFieldRule rule) {
        owner = rule;
    }
}
