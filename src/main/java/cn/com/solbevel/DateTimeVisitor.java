/*
 * Walks every function call in a tree. A call is recorded when it resolves with secondary metadata
 * and the metadata of its method type matches the rule's date and time pattern. Matches are read
 * from getMatches after the walk finishes.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class DateTimeVisitor extends DefaultNodeVisitor<Object, Object> {
   final DateTimeRule rule;
   private List<ResolvedType> matches = new ArrayList();

   public DateTimeVisitor(DateTimeRule foo){
      this.rule = foo;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkDateTimeCall(FunctionCall call) {
      FunctionDescriptor func = call.resolveFunction();
      // A call is skipped without any record if its function does not resolve or has no secondary
      // metadata.
      if (func != null && func.hasSecondaryMeta()) {
         TypeRef typeRef = func.getMethodType();
         if (typeRef == null) {
             return;
         }

         TypeMeta typeMeta = typeRef.getTypeMeta();
         if (typeMeta == null) {
             return;
         }
         if (!rule.implementsMatchingType(typeMeta, DateTimeRule.dateTimeTypePattern)) {
             return;
         }
         matches.add(call);
      }
   }

   @Override
   public Object visit(FunctionCall call, Object object) {
      this.checkDateTimeCall(call);
      // Recursing after the check means nested calls are examined as well.
      super.accept((ProgramNode)call, object);
      return null;
   }
}
