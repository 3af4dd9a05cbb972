/*
 * Walks a function body and records setter calls that put a DirectoryEntry into anonymous
 * authentication. Each visited call is checked before it is handed to the inherited accept.
 * Matches build up in one list for the life of the visitor, and the rule creates a new visitor per
 * declaration, so results from different functions do not mix.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class AnonymousAuthVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> matches;
  final AnonymousAuthRule rule;

  AnonymousAuthVisitor(final AnonymousAuthRule rule) {
    this.matches = new ArrayList<FunctionCall>();
    this.rule = rule;
  }
  
  public List<FunctionCall> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    this.checkAuthCall(call);
    super.accept((ProgramNode) call, o);
    return null;
  }

  /**
   * A call is recorded only when every step passes: its name is set_AuthenticationType, it
   * resolves to a method whose owner implements System.DirectoryServices.DirectoryEntry, and its
   * first argument is the Anonymous constant of AuthenticationTypes. Any unresolved piece ends the
   * check without recording.
   */
  private void checkAuthCall(final FunctionCall funcCall) {
    if (funcCall == null) {
      return;
    }
    if (!"set_AuthenticationType".equals(funcCall.getReferencedName())) {
      return;
    }
    final FunctionDescriptor methodInfo = funcCall.resolveFunction();
    if (methodInfo == null) {
      return;
    }
    final TypeMeta classInfo = methodInfo.getOwner();
    if (classInfo == null) {
      return;
    }
    if (!AnonymousAuthRule.implementsType(classInfo, "System.DirectoryServices.DirectoryEntry")) {
      return;
    }
    final List<ResolvedType> argValue = this.rule.getArgValues(funcCall);
    if (argValue.isEmpty()) {
      return;
    }
    final ConstValue typeInfo = argValue.get(0).getTypeSet();
    if (typeInfo != null && typeInfo instanceof EnumConstantValue) {
      final TypeRef enumType = ((EnumConstantValue) typeInfo).getEnumType();
      // The enum type name is checked as well as the enumerator, so an Anonymous constant from
      // another enum is not reported.
      if (enumType != null && "System.DirectoryServices.AuthenticationTypes".equals(AnonymousAuthRule.getTypeName(enumType))) {
        if (!"Anonymous".equals(((EnumConstantValue) typeInfo).getEnumeratorName())) {
          return;
        }
        this.matches.add(funcCall);
      }
    }
  }
}
