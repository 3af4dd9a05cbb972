/*
 * Checks each variable declaration in a function. A declaration is kept when it is the first
 * parameter of a function whose first two parameters are SerializationInfo and StreamingContext
 * and whose owner implements ISerializable. The rule's static helpers resolve type names,
 * parameter lists and inheritance. Matches build up in walk order and are read through getMatches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class SerializationInfoVisitor extends DefaultNodeVisitor<Object, Object> {
   final SerializationInfoRule rule;
   private List<VariableDeclaration> matches = new ArrayList();

   SerializationInfoVisitor(SerializationInfoRule serializationInfoRule) {
      this.rule = serializationInfoRule;
   }

   public List<VariableDeclaration> getMatches() {
      return this.matches;
   }

   @Override
   public Object visit(VariableDeclaration element2, Object data) {
      this.checkSerializationInfoCall(element2);

      // The check comes first, then the walk continues into the declaration's children.
      super.accept((ProgramNode)element2, data);
      return null;
   }

   // Matches the SerializationInfo parameter of an ISerializable (SerializationInfo, StreamingContext) signature.
   private void checkSerializationInfoCall(VariableDeclaration element2) {
      if (element2 == null){
         return;
      }

      TypeRef typeRef = element2.getType();
      String typeName;
      // All later checks sit inside this branch, so a declaration without a type is skipped
      // entirely.
      if (typeRef != null) {
         typeName = SerializationInfoRule.getTypeName(typeRef);
         if (!"System.Runtime.Serialization.SerializationInfo".equals(typeName)){
            return;
         }

         FunDecl funDecl = element2.getRoot();
         if (funDecl == null){
            return;
         }

         FunctionDescriptor functionDescriptor = funDecl.getDefaultFunMeta();
         if (functionDescriptor == null){
            return;
         }

         List<VariableDeclaration> list = SerializationInfoRule.getParameters(functionDescriptor);
         // A function with only (SerializationInfo info) fails here, while (info, context) goes on
         // to the next checks.
         if (list.size() < 2){
            return;
         }

         // This is an identity comparison: the declaration must be the very object in slot 0. A
         // SerializationInfo local, or a SerializationInfo in a later slot, is not kept.
         if(list.get(0) != element2){
            return;
         }

         typeRef = list.get(1).getType();
         if(typeRef == null){
            return;
         }

         typeName = SerializationInfoRule.getTypeName(typeRef);
         if (!"System.Runtime.Serialization.StreamingContext".equals(typeName)){
            return;
         }

         if (!SerializationInfoRule.implementsType(functionDescriptor.getOwner(), "System.Runtime.Serialization.ISerializable")){
            return;
         }

         this.matches.add(element2);
      }
   }
}
