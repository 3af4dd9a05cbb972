/*
 * For each UpdateModel or TryUpdateModel call on an accepted owner type, the visitor takes the
 * model from the first argument. It gives up if the model's type set or any field carries a bind
 * or JSON-ignore attribute. Otherwise it records every argument whose type implements a Form,
 * QueryString or Cookie value provider. The patterns and the argument and annotation helpers all
 * come from the owning rule, and matches build up in one list over the whole walk.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Records value-provider arguments of model binding calls on ModelMethodContext or Page.
 */
public class ModelBindingOverloadVisitor extends DefaultNodeVisitor<Object, Object> {
   final ModelBindingOverloadRule rule;
   /**
    * Grows over every call visited; getMatches returns this same list, not a copy.
    */
   private List<ResolvedType> matches = new ArrayList();

   public ModelBindingOverloadVisitor(ModelBindingOverloadRule foo){
      this.rule = foo;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkModelBindingCall(FunctionCall call) {
      FunctionDescriptor funDesc = call.resolveFunction();
      if (funDesc == null){
         return;
      }
      String funName = funDesc.getName();
      // The whole name must match, so UpdateModel and TryUpdateModel pass, while UpdateModelAsync
      // or a blank name does not.
      if (StringUtils.isEmpty(funName) || !funName.matches("(Try)?UpdateModel")){
         return;
      }

      TypeMeta typeMeta = funDesc.getOwner();

      if (typeMeta == null){
         return;
      }


      // ModelMethodContext is matched with implementsType, while Page must equal the display name
      // exactly.
      if (!ModelBindingOverloadRule.implementsType(typeMeta, "System.Web.UI.WebControls.ModelMethodContext") && !"System.Web.UI.Page".equals(typeMeta.getDisplayName())){
         return;
      }

      // With no arguments there is no model to inspect, so nothing is recorded.
      List<ResolvedType> args = this.rule.getArgValues(call);
      if(args.isEmpty()){
         return;
      }

      // The first argument's type supplies the model whose types and members are inspected.
      ResolvedType resolvedType = args.get(0);
      TypeRef typeRef = resolvedType.getResolvedType();
      if(typeRef == null){
         return;
      }
      // typeMeta is reused: from here on it holds the model's type, not the owner of the called
      // function.
      typeMeta = typeRef.getTypeMeta();

      if(typeMeta == null){
          return;
      }

      // Skip the call if any bound type or member carries a bind or JSON-ignore attribute.
      Iterator subTypes = typeMeta.getSuperTypeSet().iterator();
      // One attribute anywhere in the sub-type set skips the whole call, not just that member.
      while (subTypes.hasNext()) {
         TypeMeta subType = (TypeMeta)subTypes.next();
         if (this.rule.hasMatchingAnnotation(subType, this.rule.bindAttributePattern)) {
            return;
         }

         Iterator fields = subType.getSymbolValuesAlt().iterator();
         while (fields.hasNext()) {
            FieldMeta fieldMeta = (FieldMeta)fields.next();
            // Both the Newtonsoft and the System.Text.Json JsonIgnore attributes count.
            if(this.rule.hasAnnotation(fieldMeta, "Newtonsoft.Json.JsonIgnoreAttribute")){
               return;
            }
            if(this.rule.hasAnnotation(fieldMeta, "System.Text.Json.Serialization.JsonIgnoreAttribute")){
               return;
            }
            if(this.rule.hasMatchingAnnotation(fieldMeta, this.rule.bindAttributePattern)){
               return;
            }
         }
      }

      // Every argument, including the first, is recorded if its type is a value provider. For
      // (model, formProvider) only formProvider is recorded.
      for (ResolvedType arg : args) {
         TypeRef typeRef1 = arg.getResolvedType();
         if(typeRef1 == null){
            continue;
         }
         TypeMeta typeMeta5 = typeRef1.getTypeMeta();
         if (typeMeta5 == null || !this.rule.implementsMatchingType(typeMeta5, this.rule.valueProviderPattern)){
            continue;
         }
         // The list is not deduplicated, so the same argument can appear once per matching call.
         this.matches.add(arg);
      }
   }

   @Override
   public Object visit(FunctionCall call, Object data) {

      // The check runs before super.accept continues into the call, so an outer call's matches
      // come before those of calls nested in its arguments.
      this.checkModelBindingCall(call);
      super.accept((ProgramNode)call, data);
      return null;
   }
}
