/*
 * Collects constructions of System.DirectoryServices.ActiveDirectory.DirectoryContext whose last
 * argument is a constant named null or by the empty name. visit tests each call with matchesCall,
 * records it, and then defers to the inherited visit. Matches build up in one list per visitor.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DirectoryContextVisitor extends DefaultNodeVisitor<Object, Object> {
  private List<ProgramNode> matches;
  final DirectoryContextRule rule;

  public DirectoryContextVisitor(final DirectoryContextRule rule) {
    this.matches = new ArrayList<ProgramNode>();
    this.rule = rule;
  }
  
  public List<ProgramNode> getMatches() {
    return this.matches;
  }
  
  /**
   * Only constructors, or methods named init^, of a type implementing DirectoryContext qualify.
   * The argument count picks the position to inspect: with three arguments it inspects the third,
   * and with four it inspects the fourth. Any other count, or an argument without a constant,
   * gives false.
   */
  public boolean matchesCall(final FunctionCall call) {
    final FunctionDescriptor method = call.resolveFunction();
    if (method == null) {
      return false;
    }
    if (!method.isConstructor() && !method.getName().equals("init^")) {
      return false;
    }
    final TypeMeta type = method.getOwner();
    if (type == null) {
      return false;
    }
    if (!DirectoryContextRule.implementsType(type,
        "System.DirectoryServices.ActiveDirectory.DirectoryContext")) {
      return false;
    }
    final List<ResolvedType> argValue = this.rule.getArgValues(call);
    if (argValue == null) {
      return false;
    }
    // For example, a three-argument call whose third argument is the null constant returns true.
    // If that argument carries some other constant, the three-argument branch falls through, the
    // four-argument test does not apply, and the result is false.
    if (argValue.size() == 3) {
      final ResolvedType argValType = argValue.get(2);
      if (argValType == null) {
        return false;
      }
      final ConstValue typeRef = argValType.getTypeSet();
      if (typeRef != null) {
        if (typeRef.isNamed("null") || typeRef.isNamed("")) {
          return true;
        }
      }
    }
    if (argValue.size() == 4) {
      final ResolvedType passwordArg = argValue.get(3);
      if (passwordArg == null) {
        return false;
      }
      final ConstValue typeRef2 = passwordArg.getTypeSet();
      if (typeRef2 == null) {
        return false;
      }
      if (typeRef2.isNamed("null")) {
        return true;
      }
      if (typeRef2.isNamed("")) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public Object visit(final FunctionCall call, final Object o) {
    if (call == null) {
      return null;
    }
    if (this.matchesCall(call)) {
      this.matches.add(call);
    }
    super.visit(call, o);
    return null;
  }
}
