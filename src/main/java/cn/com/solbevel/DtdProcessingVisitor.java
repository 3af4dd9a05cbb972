/*
 * Walks a tree looking for calls to the set_DtdProcessing accessor on a type that matches the XML
 * reader pattern. The first argument must be the Parse value, given either as a constant equal to
 * Parse or as an enum constant named Parse. For each such call it records the receiver object, not
 * the argument, so the result points at the reader or settings instance. Each call is checked
 * before its children are visited.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DtdProcessingVisitor extends DefaultNodeVisitor<Object, Object> {
   final DtdProcessingRule rule;
   private List<ResolvedType> matches = new ArrayList();

   public DtdProcessingVisitor(DtdProcessingRule rule){
      this.rule = rule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkDtdProcessingCall(FunctionCall call) {

         FunctionDescriptor func = call.resolveFunction();

         if (func == null){
            return;
         }

         // A .NET property assignment appears as a call to its set_ accessor, so this name selects
         // assignments to the DtdProcessing property.
         if (!"set_DtdProcessing".equals(func.getName()))
            return;
         TypeMeta typeMeta = func.getOwner();

         if (typeMeta == null){
            return;
         }

         if (!this.rule.implementsMatchingType(typeMeta, DtdProcessingRule.xmlReaderTypePattern)){
            return;
         }

         List<ResolvedType> types = this.rule.getArgValues(call);
         // The setter takes a single value, so only index 0 is read. A null or empty list means no
         // value resolved.
         if (types == null ||types.size() < 1)
            return;
         ResolvedType arg = types.get(0);

         if (arg == null) {
            return;
         } else {
            ConstValue typedValue2 = arg.getTypeSet();
            if (typedValue2 == null) {
               return;
            }

            // XmlDtdNoParseVisitor applies the same checks but reports the opposite outcome.
            if (!this.rule.constEquals(typedValue2, "Parse")
                  && !(typedValue2 instanceof EnumConstantValue && typedValue2.isNamed("Parse"))) {
               return;
            }

            ResolvedType xmlReader = DtdProcessingRule.getReceiverValue(call);
            if (xmlReader == null) {
               return;
            }


               this.matches.add(xmlReader);
               return;
            }

   }

   @Override
   public Object visit(FunctionCall call, Object data) {

      this.checkDtdProcessingCall(call);
      super.accept((ProgramNode)call, data);
      return null;
   }
}
