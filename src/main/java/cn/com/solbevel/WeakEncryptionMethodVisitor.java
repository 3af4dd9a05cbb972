/*
 * Flags constructor calls and set_KeyAlgorithm calls on a type matched to EncryptionMethod when
 * the value of the first argument names a DES or TripleDES XML encryption URI. The leading
 * constant is tested first, then every constant the owning rule returns for that argument, and
 * each matching test adds the call. Children are visited after the check, so nested calls are
 * examined as well.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

class WeakEncryptionMethodVisitor extends DefaultNodeVisitor<Object, Object>
{
  private List<FunctionCall> results = new ArrayList<FunctionCall>();


  final WeakEncryptionMethodRule owner;

  WeakEncryptionMethodVisitor(WeakEncryptionMethodRule owner)
  {
    this.owner = owner;
  }

  public List<FunctionCall> getResults()
  {
    return results;
  }

  @Override
  public Object visit(FunctionCall functionCall, Object context)
  {
    checkEncryptionMethod(functionCall);
    super.accept((ProgramNode) functionCall, context);
    return null;
  }

  private void checkEncryptionMethod(FunctionCall functionCall) {
    if(functionCall == null) return;

    FunctionDescriptor m;
    m = functionCall.resolveFunction();
    if(m == null) return;

    // Constructor or KeyAlgorithm setter of EncryptionMethod, matched by qualified type name
    if(!m.isConstructor() && !(Arrays.asList("init^", "set_KeyAlgorithm").stream().anyMatch(s -> s.equals(m.getName())))) {
      return;
    }
    if(!WeakEncryptionMethodRule.implementsType(m.getOwner(), "System.Security.Cryptography.Xml.EncryptionMethod")) {
      return;
    }

    List<ResolvedType> values = owner.getArgValues(functionCall);
    if (values.isEmpty()) return;
    ResolvedType leading = values.get(0);
    ConstValue typeSet = leading.getTypeSet();
    // An unknown leading value ends the check, so the wider constant list is not consulted for
    // that argument.
    if(typeSet == null) return;

    // Flag if the leading value is a DES or TripleDES algorithm URI
    if(typeSet.isNamed("http://www.w3.org/2001/04/xmlenc#des-cbc")
        || typeSet.isNamed("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")
        || typeSet.isNamed("http://www.w3.org/2001/04/xmlenc#kw-tripledes")) {
      results.add(functionCall);
    }
    // Also flag if any of the other values of the argument is weak
    List<ConstValue> supportedMethods = owner.getConstValues(leading);
    // CollectionUtils.isEmpty treats a null list as empty, so a null result also ends the check.
    if(CollectionUtils.isEmpty(supportedMethods)) return;

    if (supportedMethods.stream().anyMatch(s -> s.isNamed("http://www.w3.org/2001/04/xmlenc#des-cbc")
        || s.isNamed("http://www.w3.org/2001/04/xmlenc#tripledes-cbc")
        || s.isNamed("http://www.w3.org/2001/04/xmlenc#kw-tripledes"))) {
      results.add(functionCall);
    }
  }
}
