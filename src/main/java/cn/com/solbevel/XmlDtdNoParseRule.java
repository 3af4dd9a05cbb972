/*
 * Runs XmlDtdNoParseVisitor over a block and turns each reader object it records into a result
 * pair with an empty element path. The visitor calls back into this rule for type matching,
 * argument values and receiver lookup.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Reports XML readers or reader settings whose DtdProcessing is set to a value other than Parse.
 */
public class XmlDtdNoParseRule extends PairResolverBase {
   /**
    * This is the same type set that DtdProcessingRule uses.
    */
   static final Pattern xmlReaderTypePattern = Pattern.compile("System\\.Xml\\.(XmlReaderSettings|XmlTextReader)");

   public XmlDtdNoParseRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      // Matches are paired with ElementPath.EMPTY in the order the visitor found them, and a
      // receiver recorded twice yields two pairs.
      List list = new ArrayList();
      XmlDtdNoParseVisitor visitor2 = new XmlDtdNoParseVisitor(this);
      block.accept(visitor2, null);

      for(ResolvedType arg : visitor2.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "B50AD114-4A97-4FC3-8CB0-C78D7023591F";
   }
}
