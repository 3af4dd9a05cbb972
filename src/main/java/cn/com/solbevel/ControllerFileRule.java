/*
 * Reports the matches that ControllerFileVisitor gathers. The rule walks a block, then wraps each
 * matched argument value with the empty element path. The visitor calls back into this rule's
 * argument and type helpers while it walks.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ControllerFileRule extends PairResolverLocator {
   public ControllerFileRule() {
   }

   @Override
   public String getId() {
      return "70205B3F-9DF1-46A2-BDA8-5A83538A3485";
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
      List list = new ArrayList();
      ControllerFileVisitor visitor = new ControllerFileVisitor(this);
      block.accept(visitor, null);
      for(ResolvedType arg: visitor.getMatches()){
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }
}
