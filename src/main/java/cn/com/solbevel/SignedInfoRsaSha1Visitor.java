/*
 * Flags set_SignatureMethod calls on a type that SignedInfoRsaSha1Rule.implementsType matches to
 * SignedInfo when the value of the first argument is the RSA-SHA1 signature URI. The leading
 * constant and the set of all reachable values are tested in turn, and each test adds the call
 * when it matches. Children are visited after the check.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class SignedInfoRsaSha1Visitor extends DefaultNodeVisitor<Object, Object> {
  private List<FunctionCall> results = new ArrayList<FunctionCall>();


  final SignedInfoRsaSha1Rule owner;

  SignedInfoRsaSha1Visitor(SignedInfoRsaSha1Rule owner) {
    this.owner = owner;
  }

  public List<FunctionCall> getResults() {
    return results;
  }

  @Override
  public Object visit(FunctionCall node, Object context) {
    checkSignatureMethod(node);
    super.accept((ProgramNode) node, context);
    return null;
  }

  private void checkSignatureMethod(FunctionCall functionCall) {
    if(functionCall == null) return;

    FunctionDescriptor m;
    m = functionCall.resolveFunction();
    if(m == null) return;

    // match by method name and qualified owner type name
    if(!"set_SignatureMethod".equals(m.getName())) {
      return;
    }
    if(!SignedInfoRsaSha1Rule.implementsType(m.getOwner(), "System.Security.Cryptography.Xml.SignedInfo")) {
      return;
    }

    // Only the first argument value is examined.
    List<ResolvedType> values = owner.getArgValues(functionCall);
    if (values.isEmpty()) return;
    ResolvedType values1 = values.get(0);
    ConstValue leading = values1.getTypeSet();
    // A missing leading constant ends the check before the reachable values are looked at, so such
    // a call is never flagged.
    if(leading == null) return;


    // If most leading is rsa-sha1
    if(leading.isNamed("http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
      results.add(functionCall);
    }

    // Test whether rsa-sha1 is among the reachable values
    Set<ConstValue> allReachable = values1.getAllReachableTypes();
    if(allReachable == null || allReachable.isEmpty()) return;

    // If rsa-sha-1 reachable from arg
    if (allReachable.stream().anyMatch(s -> s.isNamed("http://www.w3.org/2000/09/xmldsig#rsa-sha1"))) {
      results.add(functionCall);
    }
  }
}
