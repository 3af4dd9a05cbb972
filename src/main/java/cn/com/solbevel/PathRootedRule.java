/*
 * Runs PathRootedVisitor over a block and pairs each recorded path argument with the empty element
 * path. Results are reported under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class PathRootedRule extends PairResolverBase {
   public PathRootedRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List list = new ArrayList();
      PathRootedVisitor visitor = new PathRootedVisitor(this);
      block.accept(visitor, null);

      for(ResolvedType arg: visitor.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "F9FD0025-6191-4DF4-B55D-E2944515B499";
   }
}
