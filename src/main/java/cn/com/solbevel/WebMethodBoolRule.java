/*
 * Runs WebMethodReturnVisitor over a block and pairs every value it collects with the empty
 * element path. Results are reported under a fixed rule identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class WebMethodBoolRule extends PairResolverLocator {
   static final Pattern boolTypePattern = Pattern.compile("bool.*|System\\.Boolean");

   public WebMethodBoolRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> lookupPairs(Block block) {
      List list = new ArrayList();
      WebMethodReturnVisitor visitor = new WebMethodReturnVisitor(this);
      block.accept(visitor, null);

      // One pair is produced per match, in the order the visitor collected them.
      for(ResolvedType arg: visitor.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "77B74D20-E7CA-48F4-93B3-6415CAB28304";
   }
}
