/*
 * Records the receiver value of each StartsWith call resolved on System.String. Every call in the
 * tree is tested before its children are visited. The string the method is called on is reported,
 * not its prefix argument: for s.StartsWith(p), s is kept.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class StartsWithVisitor extends DefaultNodeVisitor<Object, Object> {
   final StartsWithRule rule;
   private List<ResolvedType> matches = new ArrayList();

   public StartsWithVisitor(StartsWithRule rule){
      this.rule = rule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkStartsWithCall(FunctionCall call) {

         FunctionDescriptor func = call.resolveFunction();
         if (func == null){
            return;
         }

         if (!"StartsWith".equals(func.getName()))
            return;

         TypeMeta typeMeta = func.getOwner();
         if (typeMeta == null){
            return;
         }

         // An exact qualified-name comparison, unlike the pattern-based checks.
         if (!typeMeta.getRawName().equals("System.String")){
            return;
         }

         // When no receiver value resolves, the call is dropped.
         ResolvedType target = StartsWithRule.getReceiverValue(call);
         if (target == null){
            return;
         }

         this.matches.add(target);
   }

   @Override
   public Object visit(FunctionCall call, Object data) {
      this.checkStartsWithCall(call);
      super.accept((ProgramNode)call, data);
      return null;
   }
}
