/*
 * For every call in a tree, keeps the first argument value when the resolved method name fully
 * matches the rule's page inspector pattern and the owner's raw name starts with "ASP.". Matches
 * are read after the walk finishes.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class PageInspectorVisitor extends DefaultNodeVisitor<Object, Object> {
   final PageInspectorRule rule;
   private List<ResolvedType> matches = new ArrayList();

   public PageInspectorVisitor(PageInspectorRule rule){
      this.rule = rule;
   }

   public List<ResolvedType> getMatches() {
      return this.matches;
   }

   private void checkPageInspectorCall(FunctionCall func) {
      FunctionDescriptor funDesc = func.resolveFunction();
      if (funDesc == null){
         return;
      }

      String funName = funDesc.getName();
      // matches() requires the whole name to fit the pattern, so a name such as
      // __PageInspector_SetTraceDataX is rejected.
      Matcher nameMatcher = PageInspectorRule.pageInspectorMethodPattern.matcher(funName);
      if (!nameMatcher.matches())
      {
         return;
      }


      TypeMeta typeMeta = funDesc.getOwner();

      if (typeMeta == null){
         return;
      }

      // The raw name is tested with a full match anchored at its start. For example, ASP.page
      // passes, while Foo.ASP.page does not.
      String type = typeMeta.getRawName();

      if (!PageInspectorRule.aspTypePattern.matcher(type).matches()){
          return;
      }

       List<ResolvedType> types = this.rule.getArgValues(func);
       if(types == null || types.size() < 1){
          return;
      }
      ResolvedType resolvedType = types.get(0);
       if (resolvedType == null){
           return;
       }

       this.matches.add(resolvedType);
   }

   @Override
   public Object visit(FunctionCall call, Object data) {

      this.checkPageInspectorCall(call);
      // Descending after the check means tracing calls nested in arguments are found too.
      super.accept((ProgramNode)call, data);
      return null;
   }
}
