/*
 * Finds assignments whose target is a variable or field with a password-like name and a
 * non-boolean type, and whose value is a hard-coded source. A source counts when it resolves to a
 * constant not named null or empty. Failing that, it counts when it is a GetBytes call whose first
 * argument is such a constant, or a text-transform call whose receiver is one. Each Assignment is
 * checked before the default accept, and hits collect in findings, which the caller reads through
 * getFindings after traversal.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class HardcodedPasswordFinder extends DefaultNodeVisitor<Object, Object> {
    /**
     * Unlike the comparison rule's pattern, this one has no bare pwd alternative, so a name like
     * userPwd is not matched.
     */
    private final Pattern passwordNamePattern = Pattern.compile("(?i).*pass(wd|word).*");
    /**
     * Matched against the whole type name, so any type name starting with bool is excluded.
     */
    private final Pattern boolTypePattern = Pattern.compile("bool.*");
    private final Pattern getBytesPattern = Pattern.compile(".*GetBytes.*");
    /**
     * Wrapped in .* on both sides, so a name that merely contains Trim, such as TrimEnd, also
     * matches.
     */
    private final Pattern textTransformPattern = Pattern.compile(".*(ToCharArray|ToLower|ToUpper|Trim).*");
    private List<ProgramNode> findings = new ArrayList<>();
    final ChainedRule analyzer;
    public HardcodedPasswordFinder(ChainedRule analyzer) {
        super();
        this.analyzer = analyzer;
    }

    public List<ProgramNode> getFindings() {
        return this.findings;
    }

    private boolean isNullOrEmptyValue(ConstValue value) {
        if (value != null && (value.isNamed("null") || value.isNamed(""))) {
            return true;
        }
        return false;
    }
    
    /**
     * Requires a non-null type. The result is true only when a constant exists and is not named
     * null or empty.
     */
    private boolean hasNonEmptyConstValue(ResolvedType type) {
        ConstValue value = type.getTypeSet();
        return value != null && !isNullOrEmptyValue(value);
    }

    private boolean isHardcodedPasswordSource(ResolvedType type) {
        if (hasNonEmptyConstValue(type))
            return true;
        
        // The call checks are only reached when the value is missing or named null or empty. Such a value
        // still counts if it comes from GetBytes with a non-empty first argument, or from a text
        // transform on a non-empty receiver.
        if (type instanceof FunctionCall) {
            FunctionCall functionCall = (FunctionCall) type;
            String name = functionCall.getReferencedName();
            if (this.getBytesPattern.matcher(name).matches()) {
                List<ResolvedType> argValues = this.analyzer.getArgValues(functionCall);
                // Only the first argument is inspected. For example,
                // Encoding.UTF8.GetBytes("secret") counts, while GetBytes(input) counts only if
                // input resolves to a constant.
                if (argValues.size() != 0 && hasNonEmptyConstValue(argValues.get(0)))
                    return true;
            }  
            if (this.textTransformPattern.matcher(name).matches()) {
                ResolvedType receiverValue = ChainedRule.getReceiverValue(functionCall);
                if (hasNonEmptyConstValue(receiverValue))
                    return true;
            }
        }
        return false;
    }

    /**
     * 检查表达式是否为名称像密码但非布尔类型的成员
     */
    private boolean isPasswordMemberNonBoolean(Expression expression) {
        // var.password
        if (expression instanceof VarNode) {
            VarNode varNode = (VarNode) expression;
            String name = varNode.getReferencedName();
            // For example, a string variable dbPassword passes, while a bool isPasswordValid does
            // not.
            if (this.passwordNamePattern.matcher(name).matches()) {
                TypeRef type = varNode.getResolvedType();
                String typeName = ChainedRule.getTypeName(type);
                if (!typeName.equals("System.Boolean") && !this.boolTypePattern.matcher(typeName).matches())
                    return true;
            }

        }
        
        // field.password
        if (expression instanceof FieldAccessExpr) {
            FieldAccessExpr fieldAccess = (FieldAccessExpr) expression;
            String name = fieldAccess.getReferencedName();
            if (this.passwordNamePattern.matcher(name).matches()) {
                TypeRef type = fieldAccess.getResolvedType();
                // A field access with no resolved type is treated as not a password member.
                if (type == null) return false;
                String typeName = ChainedRule.getTypeName(type);
                if (!typeName.equals("System.Boolean") && !this.boolTypePattern.matcher(typeName).matches())
                    return true;
            }
        }

        return false;
    }
    
    @Override
    public Object visit(Assignment assignment, Object data) {
        this.checkPasswordAssignment(assignment);
        super.accept(assignment, data);
        return null;
    }

    private void checkPasswordAssignment(Assignment assignment) {
        if (assignment == null) return;
        Expression target = assignment.getTarget();
        // for LHS as 'password', 'PASSWORD' etc.
        ResolvedType value = assignment.getValue();
        // The target test runs first, so the value-source checks run only for password-like
        // targets.
        if (this.isPasswordMemberNonBoolean(target) && this.isHardcodedPasswordSource(value))
            this.findings.add(assignment);
    }
}
