/*
 * Walks one function declaration with SerializationInfoVisitor and returns the visitor's own list
 * of matching SerializationInfo parameter declarations.
 */
package cn.com.solbevel;

import java.util.List;

public class SerializationInfoRule extends TypeMatcherBase {
   public SerializationInfoRule() {
   }

   @Override
   public List<VariableDeclaration> findTypes(FunDecl decl) {
      SerializationInfoVisitor visitor = new SerializationInfoVisitor(this);
      decl.accept(visitor, null);
      return visitor.getMatches();
   }

   @Override
   public String getId() {
      return "030137ED-BFDE-42D5-95BF-27127B469E25";
   }
}
