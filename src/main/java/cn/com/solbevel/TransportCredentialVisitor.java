/*
 * Records calls that set the client credential type of a Tcp or Http transport security object to
 * None. Each visited call is checked first and then handed to the inherited accept. The owner test
 * and the enum type test use the rule's shared patterns. Matches build up in one list per visitor.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.TextUtils;
import java.util.ArrayList;
import java.util.List;

class TransportCredentialVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> matches;
  final TransportCredentialRule rule;

  TransportCredentialVisitor(final TransportCredentialRule rule) {
    this.matches = new ArrayList<FunctionCall>();
    this.rule = rule;
  }
  
  public List<FunctionCall> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    this.checkCredentialCall(call);
    super.accept((ProgramNode) call, o);
    return null;
  }

  /**
   * Every step must pass for a record. The call must be named set_ClientCredentialType and resolve
   * to a method. Its owner must fit transportSecurityPattern. Its first argument must be an enum
   * constant with a resolved enum type.
   */
  private void checkCredentialCall(final FunctionCall funcCall) {
    if (funcCall == null) {
      return;
    }
    if (!"set_ClientCredentialType".equals(funcCall.getReferencedName())) {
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
    if (!this.rule.implementsMatchingType(classInfo, TransportCredentialRule.transportSecurityPattern)) {
      return;
    }
    final List<ResolvedType> argValue = this.rule.getArgValues(funcCall);
    if (argValue.isEmpty()) {
      return;
    }
    final ConstValue typeInfo = argValue.get(0).getTypeSet();
    if (typeInfo != null && typeInfo instanceof EnumConstantValue) {
      final TypeRef enumType = ((EnumConstantValue) typeInfo).getEnumType();
      // The enum type name must be non-empty according to TextUtils and must fit
      // clientCredentialPattern, as System.ServiceModel.HttpClientCredentialType does. After that,
      // only the None enumerator is recorded.
      if (enumType != null && !TextUtils.isEmpty(TransportCredentialRule.getTypeName(enumType))) {
        if (!TransportCredentialRule.clientCredentialPattern.matcher(
            TransportCredentialRule.getTypeName(enumType)).matches()) {
          return;
        }
        if (!"None".equals(((EnumConstantValue) typeInfo).getEnumeratorName())) {
          return;
        }
        this.matches.add(funcCall);
      }
    }
  }
}
