/*
 * Checks each assignment in the visited function for a value stored into a field whose name fits
 * the rule's password pattern. The whole assignment is recorded, and then the inherited visit
 * continues. Matches build up in one list per visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class HardcodedPasswordVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<ProgramNode> matches;
  final HardcodedPasswordRule rule;

  HardcodedPasswordVisitor(final HardcodedPasswordRule rule) {
    this.matches = new ArrayList<ProgramNode>();
    this.rule = rule;
  }
  
  public List<ProgramNode> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final Assignment assignment, final Object o) {
    this.checkLiteral(assignment);
    super.visit(assignment, o);
    return null;
  }

  private void checkLiteral(final Assignment assignment) {
    if (assignment == null) {
      return;
    }
    final Expression targetExpr = assignment.getTarget();
    final ResolvedType valueExpr = assignment.getValue();
    // A value with no constant set is not skipped here. Only constants named null or by the empty
    // name end the check, so computed values still reach the name test.
    if (valueExpr.getTypeSet() != null) {
      if (valueExpr.getTypeSet().isNamed("null")) {
        return;
      }
      if (valueExpr.getTypeSet().isNamed("")) {
        return;
      }
    }
    if (!(targetExpr instanceof FieldAccessExpr)) {
      return;
    }
    final FieldAccessExpr targetField = (FieldAccessExpr) targetExpr;
    final String targetName = targetField.getReferencedName();
    if (!HardcodedPasswordRule.hardcodedPasswordPattern.matcher(targetName).matches()) {
      return;
    }
    final TypeRef targetType = targetField.getResolvedType();
    if (targetType == null) {
      return;
    }
    final TypeMeta classInfo = targetType.getTypeMeta();
    if (classInfo == null) {
      return;
    }
    // Fields whose type implements System.Enum are excluded, so an enum-typed field such as
    // PasswordMode is never reported.
    if (HardcodedPasswordRule.implementsType(classInfo, "System.Enum")) {
      return;
    }
    this.matches.add(assignment);
  }
}
