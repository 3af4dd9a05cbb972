/*
 * Records the first argument of each call to IsPathRooted whose owner implements System.IO.Path.
 * Every call in the tree is checked before its children are visited. The argument is reported, not
 * the call's result.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class PathRootedVisitor extends DefaultNodeVisitor<Object, Object> {
   final PathRootedRule rule;
   private List<ResolvedType> matches = new ArrayList();

   public PathRootedVisitor(PathRootedRule rule){
      this.rule = rule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkPathRootedCall(FunctionCall call) {

         FunctionDescriptor func = call.resolveFunction();
         if (func == null){
            return;
         }

         if (!"IsPathRooted".equals(func.getName()))
            return;

         TypeMeta typeMeta = func.getOwner();
         if (typeMeta == null){
            return;
         }

         if (!PathRootedRule.implementsType(typeMeta, "System.IO.Path")){
            return;
         }

         List<ResolvedType> args = this.rule.getArgValues(call);

      // A null or empty argument list skips the call. Only index 0 is used, so any further
      // arguments are ignored.
      if(args != null && args.size() >= 1) {
         ResolvedType arg = args.get(0);
         if (arg == null) {
            return;
         }

         this.matches.add(arg);
         return;
      }
   }

   @Override
   public Object visit(FunctionCall call, Object data) {

      this.checkPathRootedCall(call);
      // Recursing into the call's children means that in f(g(x)) both f and g are examined.
      super.accept((ProgramNode)call, data);
      return null;
   }
}
