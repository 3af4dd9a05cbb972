/*
 * Runs ProtectCallVisitor over a block and pairs each collected Protect argument with the empty
 * element path. The result keeps the order in which the visitor found the matches.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class ProtectedDataRule extends PairResolverBase {
   public ProtectedDataRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List list = new ArrayList();
      ProtectCallVisitor visitor = new ProtectCallVisitor(this);
      block.accept(visitor, null);

      for(ResolvedType match: visitor.getMatches()){
         list.add(Pair.of(match, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "06C15FB2-0685-41F5-81D1-813E7D134701";
   }
}
