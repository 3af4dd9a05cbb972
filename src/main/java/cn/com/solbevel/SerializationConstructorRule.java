/*
 * Returns the declarations that an AspNetCoreActionCollector gathers while it walks one function
 * declaration. The collector is built with this rule and read only after accept finishes.
 */
package cn.com.solbevel;

import java.util.List;

public class SerializationConstructorRule extends TypeMatcherBase {
   public SerializationConstructorRule() {
   }

   @Override
   public List<VariableDeclaration> findTypes(FunDecl decl) {
      AspNetCoreActionCollector collector = new AspNetCoreActionCollector(this);

      decl.accept(collector, null);
      return collector.getCollectedActions();
   }

   @Override
   public String getId() {
      return "20E64E95-1E06-496C-A55B-24C525EFE3DF";
   }
}
