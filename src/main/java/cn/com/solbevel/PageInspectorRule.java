/*
 * Collects the first argument of calls to the page inspector tracing methods on types in the ASP
 * namespace. It uses PageInspectorVisitor and pairs each value with the empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class PageInspectorRule extends PairResolverBase {
   /**
    * Matches exactly three names: __PageInspector_BeginRenderTracing,
    * __PageInspector_EndRenderTracing and __PageInspector_SetTraceData.
    */
   static final Pattern pageInspectorMethodPattern = Pattern.compile("__PageInspector_(Begin|End)RenderTracing|__PageInspector_SetTraceData");
   /**
    * Accepts any raw type name that begins with "ASP." followed by anything.
    */
   static final Pattern aspTypePattern = Pattern.compile("ASP\\..*");

   public PageInspectorRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List list = new ArrayList();
      PageInspectorVisitor visitor = new PageInspectorVisitor(this);
      block.accept(visitor, null);
      for (ResolvedType arg: visitor.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "65A81521-E4CF-4BEF-A77B-8C21202FFAA7";
   }
}
