/*
 * Finds XML readers configured to parse DTDs. DtdProcessingVisitor records the receiver of each
 * qualifying property set, and each receiver is paired with the empty element path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class DtdProcessingRule extends PairResolverBase {
   /**
    * This pattern matches only the qualified names System.Xml.XmlReaderSettings and
    * System.Xml.XmlTextReader. The rule's implementsMatchingType applies it to the setter's owner
    * type.
    */
   static final Pattern xmlReaderTypePattern = Pattern.compile("System\\.Xml\\.(XmlReaderSettings|XmlTextReader)");

   public DtdProcessingRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List list = new ArrayList();
      DtdProcessingVisitor visitor = new DtdProcessingVisitor(this);
      block.accept(visitor, null);

      for(ResolvedType arg: visitor.getMatches()){
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }
      return list;
   }

   @Override
   public String getId() {
      return "0F27E770-D3CE-4A5D-A73E-8ADC39ADCE25";
   }
}
