/*
 * Collects calls whose resolved method type matches the date and time pattern. It runs
 * DateTimeVisitor over a block and pairs each match with the empty element path under a fixed rule
 * identifier.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class DateTimeRule extends PairResolverBase {
   /**
    * The optional groups let one pattern accept four names: System.DateTime,
    * System.DateTimeOffset, System.TimeZone and System.TimeZoneInfo.
    */
   static final Pattern dateTimeTypePattern = Pattern.compile("System\\.(DateTime(Offset)?|TimeZone(Info)?)");

   public DateTimeRule() {
   }

   @Override
   public List<Pair<ResolvedType, ElementPath>> resolvePairs(Block block) {
      List list = new ArrayList();
      DateTimeVisitor visitor = new DateTimeVisitor(this);
      block.accept(visitor, null);
      for (ResolvedType arg : visitor.getMatches()) {
         list.add(Pair.of(arg, ElementPath.EMPTY));
      }

      return list;
   }

   @Override
   public String getId() {
      return "2C1FFA80-EEC8-48CE-AB65-DC2740A0175B";
   }
}
