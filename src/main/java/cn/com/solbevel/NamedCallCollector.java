/*
 * Visits calls and adds each one whose type node GraphUtils.isNamed matches against the name to
 * the caller's set, which is held by reference, not copied.
 */
package cn.com.solbevel;

import java.util.Set;

/**
 * Collects calls whose type node has the given name. An exception on one call is swallowed, so the
 * walk goes on.
 */
class NamedCallCollector extends DefaultNodeVisitor<Void, Void> {
   private final String name;
   private final Set results;

   NamedCallCollector(String name, Set results) {
      this.name = name;
      this.results = results;
   }

   @Override
   public Void visit(FunctionCall fun, Void arg) {
      try {
         if(GraphUtils.isNamed(fun.getTypeNode(), this.name)) {
            this.results.add(fun);
         }
      } catch (Exception e) {
      }
      return null;
   }
}
