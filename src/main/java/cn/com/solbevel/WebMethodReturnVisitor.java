/*
 * Collects the node that a terminal statement links to, for each terminal statement inside a
 * function that has the WebMethod attribute and a return type the boolean pattern does not match.
 * Matches build up in one list for the whole life of the visitor and are read with getMatches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks each terminal statement against the WebMethod attribute and return type of its enclosing
 * function.
 */
public class WebMethodReturnVisitor extends DefaultNodeVisitor<Object, Object> {
   final WebMethodBoolRule rule;
   /**
    * Never cleared, so reusing a visitor adds to the earlier matches.
    */
   private List<ResolvedType> matches = new ArrayList();

   public WebMethodReturnVisitor(WebMethodBoolRule rule){
      this.rule = rule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   @Override
   public Object visit(TerminalStatement terminalStatement, Object data) {
      this.checkWebMethodCall(terminalStatement);
      // Hands the statement back to the default traversal after the check.
      super.accept((ProgramNode)terminalStatement, data);
      return null;
   }

   private void checkWebMethodCall(TerminalStatement terminalStatement) {
      // Each terminal statement repeats the checks for its function, so one method can produce
      // several matches.
      FunDecl funDecl = terminalStatement.getRoot();
      // A statement outside any function has nothing to check.
      if (funDecl == null){
         return;
      }

      FunctionDescriptor funDesc = funDecl.getDefaultFunMeta();
      if (funDesc == null){
         return;
      }

      // The attribute test is left to the rule and matches by the attribute's full type name.
      if (!this.rule.hasAnnotation(funDesc, "System.Web.Services.WebMethodAttribute")){
         return;
      }

      TypeRef typeRef = funDesc.getMethodType();
      if (typeRef == null){
         return;
      }

      // The return type is turned into a name so that the boolean pattern below can match it.
      String typeName = WebMethodBoolRule.getTypeName(typeRef);

      // Boolean results are skipped. "bool" and "System.Boolean" both match, so they are not
      // reported.
      if (WebMethodBoolRule.boolTypePattern.matcher(typeName).matches()){
         return;
      }

      // The linked node is recorded, not the statement itself.
      ResolvedType resolvedType = terminalStatement.getLinkedNode();
      if (resolvedType == null){
         return;
      }

      this.matches.add(resolvedType);

   }
}
