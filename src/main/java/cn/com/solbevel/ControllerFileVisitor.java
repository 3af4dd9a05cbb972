/*
 * Walks a program tree and examines every function call. It keeps the third argument value when
 * the call resolves to a method named File, the owner implements ControllerBase, and that
 * argument's type name is System.String. The owning rule supplies argument values, and matches
 * build up in a list that is read after the walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import cn.com.solbevel.util.TextUtils;

public class ControllerFileVisitor extends DefaultNodeVisitor<Object, Object> {

   final ControllerFileRule rule;
   private List<ResolvedType> matches = new ArrayList();


   public ControllerFileVisitor(ControllerFileRule controllerFileRule){
      this.rule = controllerFileRule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkControllerFileCall(FunctionCall call) {

      if (call == null){
         return;
      }

      FunctionDescriptor funDesc = call.resolveFunction();
      if (funDesc == null){
         return;
      }

      String funcName = funDesc.getName();
      if (TextUtils.isEmpty(funcName) || !"File".equals(funcName)){
         return;
      }

      TypeMeta typeMeta = funDesc.getOwner();
      if (typeMeta == null){
         return;
      }

      if ( !ControllerFileRule.implementsType(typeMeta, "Microsoft.AspNetCore.Mvc.ControllerBase")){
         return;
      }

      List<ResolvedType> resolvedTypes = this.rule.getArgValues(call);
      // Index 2 is the third argument, so lists shorter than three are skipped. For example, a
      // call with arguments (a, b, c) yields c when c's type is System.String.
      if (resolvedTypes.size() < 3){
         return;
      }

      ResolvedType resolvedType = resolvedTypes.get(2);
      if (resolvedType == null){
         return;
      }

      TypeRef typeRef = resolvedType.getResolvedType();
      if (typeRef == null){
         return;
      }

      String typeName1 = ControllerFileRule.getTypeName(typeRef);
      if (!"System.String".equals(typeName1)){
         return;
      }

      this.matches.add(resolvedType);
   }

   @Override
   public Object visit(FunctionCall call, Object data) {
      this.checkControllerFileCall(call);
      // The call's children are visited after the check, so calls nested inside arguments are
      // checked too.
      super.accept((ProgramNode)call, data);
      return null;
   }
}
