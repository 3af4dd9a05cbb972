/*
 * Records constructions of System.Security.Cryptography.PasswordDeriveBytes whose first argument
 * carries a constant other than null or the empty name. Each visited call is checked and then
 * handed to the inherited accept.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class PasswordDeriveBytesVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> matches;
  final PasswordDeriveBytesRule rule;

  PasswordDeriveBytesVisitor(final PasswordDeriveBytesRule rule) {
    this.matches = new ArrayList<FunctionCall>();
    this.rule = rule;
  }
  
  public List<FunctionCall> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    this.checkCall(call);
    super.accept((ProgramNode) call, o);
    return null;
  }

  /**
   * The check stops without a record on any of these: a null call, an unresolved method, a method
   * that is neither a constructor nor named init^, or an owner outside PasswordDeriveBytes. It
   * also stops when there are no arguments, or when the first argument has no constant set.
   */
  private void checkCall(final FunctionCall funcCall) {
    if (funcCall == null) {
      return;
    }
    final FunctionDescriptor methodInfo = funcCall.resolveFunction();
    if (methodInfo == null) {
      return;
    }
    if (!methodInfo.isConstructor() && !"init^".equals(methodInfo.getName())) {
      return;
    }
    if (!PasswordDeriveBytesRule.implementsType(methodInfo.getOwner(), "System.Security.Cryptography.PasswordDeriveBytes")) {
      return;
    }
    final List<ResolvedType> argValue = this.rule.getArgValues(funcCall);
    if (argValue.isEmpty()) {
      return;
    }
    final ConstValue passwordArg = argValue.get(0).getTypeSet();
    if (passwordArg == null) {
      return;
    }
    if (passwordArg.isNamed("null")) {
      return;
    }
    if (passwordArg.isNamed("")) {
      return;
    }
    this.matches.add(funcCall);
  }
}
