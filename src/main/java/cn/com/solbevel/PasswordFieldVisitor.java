/*
 * Flags assignments whose target is a local variable or field with pwd in its name and a
 * non-boolean type, and whose value counts as unsafe. visit runs checkAssignment and then hands
 * the node to the inherited accept. The regex fields are compiled once per visitor and shared by
 * the helper checks. Matches build up in one list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PasswordFieldVisitor extends DefaultNodeVisitor<Object, Object> {
  private final Pattern pwdPattern;
  private final Pattern pwdOnlyPattern;
  private final Pattern boolPattern;
  private final Pattern getBytesPattern;
  private final Pattern transformPattern;
  private List<ProgramNode> matches;
  final PasswordFieldRule owner;

  public PasswordFieldVisitor(final PasswordFieldRule owner) {
    this.pwdPattern = Pattern.compile("(?i).*pwd.*");
    this.pwdOnlyPattern = Pattern.compile("(?i)pwd");
    this.boolPattern = Pattern.compile("bool.*");
    this.getBytesPattern = Pattern.compile(".*GetBytes.*");
    this.transformPattern = Pattern.compile(".*(ToCharArray|ToLower|ToUpper|Trim).*");
    this.matches = new ArrayList<ProgramNode>();
    this.owner = owner;
  }
  
  public List<ProgramNode> getMatches() {
    return this.matches;
  }
  
  /**
   * A missing constant set counts as not empty, so isUnsafe treats values with no known constant
   * as unsafe.
   */
  private boolean isEmptyValue(final ConstValue valueSet) {
    if (valueSet == null) {
      return false;
    }
    if (valueSet.isNamed("null")) {
      return true;
    }
    if (valueSet.isNamed("")) {
      return true;
    }
    return false;
  }
  
  private boolean isUnsafe(final ResolvedType valueNode) {
    // Any value whose constant is not null or the empty name is unsafe at once. Only an empty
    // constant goes on to the call checks below.
    if (!this.isEmptyValue(valueNode.getTypeSet())) {
      return true;
    }
    // When the value itself is a call, a GetBytes-named call is unsafe if its first argument has a
    // non-empty constant. A ToCharArray, ToLower, ToUpper or Trim call is unsafe if its receiver
    // has a non-empty constant. Otherwise the value is treated as safe.
    if (valueNode instanceof FunctionCall) {
      final FunctionCall valueCall = (FunctionCall) valueNode;
      final String methodName = valueCall.getReferencedName();
      if (this.getBytesPattern.matcher(methodName).matches()) {
        final List<ResolvedType> callArgs = this.owner.getArgValues(valueCall);
        if (callArgs.size() != 0 && !this.isEmptyValue(callArgs.get(0).getTypeSet())) {
          return true;
        }
      }
      if (this.transformPattern.matcher(methodName).matches()) {
        final ResolvedType receiver = PasswordFieldRule.getReceiverValue(valueCall);
        if (!this.isEmptyValue(receiver.getTypeSet())) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Example: a VarNode named userPwd of type System.String passes. pwdSet typed System.Boolean
   * fails, as does any type whose name starts with lowercase bool. The pwd test ignores case, but
   * the bool prefix test does not.
   */
  private boolean isPasswordValue(final Expression targetExpr) {
    if (targetExpr instanceof VarNode) {
      final VarNode targetName = (VarNode) targetExpr;
      final String name = targetName.getReferencedName();
      if (this.pwdPattern.matcher(name).matches()) {
        final String returnTypeName = PasswordFieldRule.getTypeName(targetName.getResolvedType());
        if (!returnTypeName.equals("System.Boolean") && !this.boolPattern.matcher(returnTypeName).matches()) {
          return true;
        }
      }
    }
    if (targetExpr instanceof FieldAccessExpr) {
      final FieldAccessExpr targetField = (FieldAccessExpr) targetExpr;
      final String targetName2 = targetField.getReferencedName();
      if (this.pwdPattern.matcher(targetName2).matches()) {
        final TypeRef targetType = targetField.getResolvedType();
        // For fields, an unresolved type makes the answer false rather than skipping the type
        // test.
        if (targetType == null) {
          return false;
        }
        final String returnTypeName2 = PasswordFieldRule.getTypeName(targetType);
        if (!returnTypeName2.equals("System.Boolean") && !this.boolPattern.matcher(returnTypeName2).matches()) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public Object visit(final Assignment assignment, final Object o) {
    this.checkAssignment(assignment);
    super.accept((ProgramNode) assignment, o);
    return null;
  }

  private void checkAssignment(final Assignment assignment) {
    if (assignment == null) {
      return;
    }
    final Expression targetExpr = assignment.getTarget();
    final ResolvedType valueNode = assignment.getValue();
    if (this.isPasswordValue(targetExpr) && this.isUnsafe(valueNode)) {
      this.matches.add(assignment);
    }
  }
}
