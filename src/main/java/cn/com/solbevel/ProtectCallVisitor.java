/*
 * Collects the first argument of every call to a method named Protect whose owner's raw name is
 * exactly System.Security.Cryptography.ProtectedMemory. Each call is scanned before its children
 * are visited. ProtectedDataRule drives the walk and reads getMatches afterwards.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ProtectCallVisitor extends DefaultNodeVisitor<Object, Object> {
   final ProtectedDataRule rule;
   private List<ResolvedType> matches = new ArrayList<>();

   public ProtectCallVisitor(ProtectedDataRule rule){
      this.rule = rule;
   }


   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkProtectCall(FunctionCall call) {

         FunctionDescriptor func = call.resolveFunction();
         if (func == null){
            return;
         }

         if (!"Protect".equals(func.getName()))
            return;

         TypeMeta typeMeta = func.getOwner();
         if (typeMeta == null){
            return;
         }

         // The comparison is exact string equality on the raw name, with no pattern and no
         // implementsType lookup as other visitors use.
         if (!typeMeta.getRawName().equals("System.Security.Cryptography.ProtectedMemory"))
         {
            return;
         }

         List<ResolvedType> args = this.rule.getArgValues(call);
         // Only the first argument is reported, so a call with no resolved arguments contributes
         // nothing.
         if (args == null ||args.size() < 1) {
            return;
         }

         ResolvedType target = args.get(0);
         if (target == null){
            return;
         }

         this.matches.add(target);

   }

   @Override
   public Object visit(FunctionCall call, Object data) {
      this.checkProtectCall(call);
      super.accept((ProgramNode)call, data);
      return null;
   }
}
