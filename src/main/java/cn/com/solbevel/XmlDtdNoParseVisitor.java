/*
 * Walks a program tree and checks every function call for the DtdProcessing setter on a type that
 * matches the rule's reader pattern. When the assigned value is a known constant other than Parse,
 * it records the call's receiver. The owning rule supplies type matching, argument values and
 * receiver lookup, and reads the list through getMatches once the walk ends.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the receiver of DtdProcessing setter calls whose value is known and is not Parse.
 */
public class XmlDtdNoParseVisitor extends DefaultNodeVisitor<Object, Object> {
   final XmlDtdNoParseRule rule;
   /**
    * Filled during the walk and returned as is by getMatches, so the caller gets the live list.
    */
   private List<ResolvedType> matches = new ArrayList();

   public XmlDtdNoParseVisitor(XmlDtdNoParseRule xmdDtd2){
      this.rule = xmdDtd2;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   /**
    * Any step that cannot be settled (unresolved function, missing owner type, argument or value)
    * returns without recording, so an uncertain call never produces a match.
    */
   private void checkXmlDtdParseCall(FunctionCall call) {
      FunctionDescriptor func = call.resolveFunction();

      if (func == null){
         return;
      }

      // .NET compiles a property assignment to a call named "set_" plus the property name.
      if (!"set_DtdProcessing".equals(func.getName()))
         return;

      TypeMeta typeMeta = func.getOwnerType();
      if (typeMeta == null){
         return;
      }

      if (!this.rule.implementsMatchingType(typeMeta, XmlDtdNoParseRule.xmlReaderTypePattern)){
         return;
      }

      // A null or empty argument list is skipped; only the first argument, the assigned value, is
      // examined.
      List<ResolvedType> args = this.rule.getArgValues(call);
      if (args == null || args.size() < 1)
         return;
      ResolvedType arg = args.get(0);

      if (arg == null) {
         return;
      } else {
         ConstValue typedValue = arg.getTypeSet();

         // Values with no type set are skipped, so an unknown value is never reported.
         if (typedValue == null) {
            return;
         }

         // Only values other than "Parse" (a string, or the enum member) are reported here.
         if (this.rule.constEquals(typedValue, "Parse")
               || typedValue instanceof EnumConstantValue && typedValue.isNamed("Parse")) {
            return;
         }

         // The reader object is recorded, not the assigned value.
         ResolvedType xmlReader = XmlDtdNoParseRule.getReceiverValue(call);

         if (xmlReader == null) {
            return;
         }


         this.matches.add(xmlReader);
         return;
      }

   }

   @Override
   public Object visit(FunctionCall call, Object data) {

      // The check runs before the children are visited, and super.visit carries the walk into
      // nested calls so that they are checked too.
      this.checkXmlDtdParseCall(call);
      super.visit((ProgramNode)call, data);
      return null;
   }
}
