/*
 * Collects assignments that store an empty value into a password-like variable or field. visit
 * tests each Assignment with isPasswordField on its target and isEmptyValueSource on its value,
 * records the statement when both hold, and then continues into its children. The owning
 * PasswordFieldChecker supplies argument values, receiver values and type names. The findings list
 * grows across one traversal and getFindings returns it without copying. Name and type decisions
 * come from regular expressions matched against whole names.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class EmptyPasswordFieldVisitor extends DefaultNodeVisitor<Object, Object> {

    /**
     * Matches any name containing pass followed by wd or word, or containing pwd, in any case,
     * e.g. userPassword or PwdHash.
     */
    private final Pattern passwordNamePattern = Pattern.compile("(?i).*(pass(wd|word)|pwd).*");
    /**
     * Types to skip are names starting with bool or in System.Web.UI. There is no (?i) and
     * matches() needs the whole name, so only these exact prefixes count.
     */
    private final Pattern typeExclusionPattern = Pattern.compile("(bool|System\\.Web\\.UI\\.).*");
    /**
     * The .* on both sides means any call name containing GetBytes qualifies, not only the exact
     * name.
     */
    private final Pattern getBytesPattern = Pattern.compile(".*GetBytes.*");
    /**
     * This is a substring test as well, so names that merely contain one of these words, such as
     * TrimEnd, also count.
     */
    private final Pattern conversionPattern = Pattern.compile(".*(ToCharArray|ToLower|ToUpper|Trim).*");

    private List<ProgramNode> findings = new ArrayList<>();

    final PasswordFieldChecker owner;

    public EmptyPasswordFieldVisitor(PasswordFieldChecker owner) {
        this.owner = owner;
    }

    public List<ProgramNode> getFindings() { return this.findings; }

    /**
     * True when the value is an empty constant, GetBytes applied to an empty constant argument, or
     * ToCharArray, ToLower, ToUpper or Trim called on an empty constant receiver.
     */
    private boolean isEmptyValueSource(ResolvedType value) {
        // The value's own constant is tested first. The call checks apply only when the value is a
        // FunctionCall.
        ConstValue aType = value.getTypeSet();
        if (aType != null && aType.isNamed(""))
            return true;

        if (value instanceof FunctionCall) {
            FunctionCall call = (FunctionCall) value;
            // Only the referenced name selects the checks below; the callee's owner type is never
            // consulted.
            String callName = call.getReferencedName();
            
            // Check for <String>.GetBytes(<empty string>)
            if (getBytesPattern.matcher(callName).matches()) {
                List<ResolvedType> args = this.owner.getArgValues(call);
                // A GetBytes call without arguments fails this test but can still match the
                // conversion check below.
                if (args.size() != 0) {
                    ConstValue argValue = args.get(0).getTypeSet();
                    if (argValue != null && argValue.isNamed(""))
                        return true;
                }
            }

            // Check for ToCharArray/ToLower/ToUpper/Trim on an empty string:
            if (conversionPattern.matcher(callName).matches()) {
                ConstValue receiverValue = owner.getReceiverValue(call).getTypeSet();
                if (receiverValue != null && receiverValue.isNamed(""))
                    return true;
            }
        }

        return false;
    }

    /// Check if the name and type of the expression indicate a "password field".
    private boolean isPasswordField(Expression target) {
        // A bare name target is reported when the name looks like a password and the type is
        // neither System.Boolean nor excluded by typeExclusionPattern.
        if (target instanceof VarNode) {
            VarNode id = (VarNode) target;

            String fieldName = id.getReferencedName();
            // Example: userPassword and PwdHash pass the name test. The type test then runs on the
            // resolved type's name.
            if (passwordNamePattern.matcher(fieldName).matches()) {
                String typeName = this.owner.getTypeName(id.getResolvedType());
                // typeExclusionPattern is case-sensitive, so a type named boolean is excluded by
                // its prefix while System.Boolean needs this separate exact comparison; a type
                // named System.String passes both and is reported.
                if (!typeName.equals("System.Boolean") && !typeExclusionPattern.matcher(typeName).matches())
                    return true;
            }
        }
        if (target instanceof FieldAccessExpr) {
            FieldAccessExpr dotExpr = (FieldAccessExpr) target;

            String fieldName = dotExpr.getReferencedName();
            if (passwordNamePattern.matcher(fieldName).matches()) {
                TypeRef fieldType = dotExpr.getResolvedType();
                // Without a resolved type the exclusions cannot be applied, so the target is not
                // reported.
                if (fieldType == null)
                    return false;

                String typeName = this.owner.getTypeName(fieldType);
                if (typeName.equals("System.Boolean") || typeExclusionPattern.matcher(typeName).matches())
                    return false;
                else
                    return true;
            }
        }
        return false;
    }

    @Override
    public Object visit(Assignment stmt, Object unused) {
        if (stmt == null)
            return null;

        Expression target = stmt.getTarget();
        ResolvedType value = stmt.getValue();
        // && short-circuits, so the value is examined only for targets that look like password
        // fields.
        if (isPasswordField(target) && isEmptyValueSource(value)) {
            this.findings.add(stmt);
        }

        // Children are always visited, so nested assignments are checked whether or not this one
        // matched.
        super.accept(stmt, unused);
        return null;
    }
}
