/*
 * Selects setter-like methods whose names end in an account, key, number or identifier stem. For
 * each, it reports the single parameter slot as a receiver reference. Methods with other names, or
 * with zero or several slots, produce an empty list.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SensitiveSetterRule extends MethodReferenceFinder {
   /**
    * The name must start with "set" and end with one of the listed stems, optionally followed by
    * an underscore suffix. setAccountId and setKEY_old match, but setKeyring does not.
    */
   private static Pattern sensitiveNamePattern = Pattern.compile("set.*([Aa]cc(oun)?t|ACC(OUN)?T|[Aa]cc?nt|ACC?NT|[Kk]ey|KEY|[Nn]um(ber)?|NUM(BER)?|[Nn]m?br|NM?BR|[Nn]o|NO|[Ii]d(ent|entifier)?|ID(ENT|ENTIFIER)?|[Pp]k|PK)(_.*|$)");

   public SensitiveSetterRule() {
   }

   // Returns the single candidate of a setter whose name looks like it sets an identifier or key, else null.
   private AnalysisPair findSoleMatch(FunctionDescriptor function) {
      String name = function.getName();
      if (!StringUtils.isBlank(name) && sensitiveNamePattern.matcher(name).matches()) {
         List candidates = this.getParamSlots(function);
         // Exactly one slot is required, so a setter with two parameters is ignored even when its
         // name matches.
         return candidates.size() != 1 ? null : (AnalysisPair)candidates.get(0);
      } else {
         return null;
      }
   }

   @Override
   public List<ReceiverRef> methodSignature(FunctionDescriptor function) {
      List result = new ArrayList();
      AnalysisPair match = this.findSoleMatch(function);
      if (match != null) {
         result.add(this.toSlotPath(match));
      }

      return result;
   }

   @Override
   public String getId() {
      return "916C3673-EB70-42E4-A6EA-17840188DBB0";
   }
}
