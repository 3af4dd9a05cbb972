/*
 * Records calls that set the client credential type of a message-security binding element to None.
 * Each visited call is checked first and then handed to the inherited accept. The owner type test
 * uses the rule's shared messageSecurityPattern through implementsMatchingType. Matches build up
 * in one list per visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class MessageSecurityVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> matches;
  final MessageSecurityRule rule;

  MessageSecurityVisitor(final MessageSecurityRule rule) {
    this.matches = new ArrayList<FunctionCall>();
    this.rule = rule;
  }
  
  public List<FunctionCall> getMatches() {
    return this.matches;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    this.checkServiceCall(call);
    super.accept((ProgramNode) call, o);
    return null;
  }

  /**
   * Every step must pass for a record. The call must be named set_ClientCredentialType and resolve
   * to a method. The owner's type must fit messageSecurityPattern. The first argument must be an
   * enum constant of System.ServiceModel.MessageCredentialType.
   */
  private void checkServiceCall(final FunctionCall funcCall) {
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
    if (!this.rule.implementsMatchingType(classInfo, MessageSecurityRule.messageSecurityPattern)) {
      return;
    }
    final List<ResolvedType> argValue = this.rule.getArgValues(funcCall);
    if (argValue.isEmpty()) {
      return;
    }
    final ConstValue typeInfo = argValue.get(0).getTypeSet();
    if (typeInfo != null && typeInfo instanceof EnumConstantValue) {
      final TypeRef enumType = ((EnumConstantValue) typeInfo).getEnumType();
      if (enumType != null && "System.ServiceModel.MessageCredentialType".equals(MessageSecurityRule.getTypeName(enumType))) {
        // Only the None enumerator is recorded; a constant such as Windows of the same enum
        // returns without a match.
        if (!"None".equals(((EnumConstantValue) typeInfo).getEnumeratorName())) {
          return;
        }
        this.matches.add(funcCall);
      }
    }
  }
}
