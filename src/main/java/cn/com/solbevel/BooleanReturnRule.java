/*
 * Finds resolved values by running a ServiceContractCollector over a code block. Each collected
 * service member is paired with the empty element path and reported under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class BooleanReturnRule extends PairResolverLocator {
   static final Pattern boolTypePattern = Pattern.compile("bool.*|System\\.Boolean");

   public BooleanReturnRule() {
   }


   @Override
   public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {

      List list = new ArrayList();
      // The collector is built with this rule, and it fills its results during accept.
      // getServiceMembers is read only after the walk returns.
      ServiceContractCollector collector = new ServiceContractCollector(this);

      block.accept(collector, null);

      for(ResolvedType arg: collector.getServiceMembers()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "7D9A52EF-C239-4026-BFDC-4BF74F03EFE8";
   }
}
