/*
 * Collects the receiver values of StartsWith calls by running StartsWithVisitor over a block. Each
 * receiver is wrapped with the empty element path for the caller.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class StartsWithRule extends PairResolverBase {
   public StartsWithRule() {
   }

    @Override
    public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List<Pair<ResolvedType, ElementPath>> list = new ArrayList();
      StartsWithVisitor visitor = new StartsWithVisitor(this);
      block.accept(visitor, null);

      for(ResolvedType arg: visitor.getMatches()){
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }
      return list;
   }

    @Override
    public String getId() {
      return "3A717499-5479-4C68-BA5A-FDAED692DC84";
   }
}
