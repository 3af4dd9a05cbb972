/*
 * Matches types that carry a security attribute whose first entry is SecurityAction.Assert. Types
 * for which isMarkedOrNot is false never match, whatever their attributes. matchesType returns
 * true at the first qualifying attribute; getId gives the fixed identifier.
 */
package cn.com.solbevel;

import java.util.Set;

public class SecurityAssertTypeRule extends SecurityRule {
  
  @Override
  public boolean matchesType(final TypeMeta typeInfo) {
    if (typeInfo != null && typeInfo.isMarkedOrNot()) {
      final Set<? extends Environment> attributes = typeInfo.getAttributes();
      if (attributes.size() < 1) {
        return false;
      }
      for (final Environment attr : attributes) {
        final TypeRef attrType = attr.getType();
        if (attrType == null) {
          continue;
        }
        final TypeMeta attrClass = attrType.getTypeMeta();
        if (attrClass == null) {
          continue;
        }
        if (!SecurityAssertTypeRule.implementsType(attrClass, "System.Security.Permissions.SecurityAttribute")) {
          continue;
        }
        final PersistentHashMap allEntries = attr.getEntries();
        if (allEntries.size() < 1) {
          continue;
        }
        // Only the first value the entry map yields is inspected, so the result follows that map's
        // iteration order; an Assert in a later entry is not seen.
        final EnvironmentEntry firstEntry = (EnvironmentEntry) allEntries.values().stream().findFirst().get();
        final ConstValue entryValue = firstEntry.getValue();
        if (entryValue == null) {
          continue;
        }
        if (!(entryValue instanceof EnumConstantValue)) {
          continue;
        }
        if (!"Assert".equals(((EnumConstantValue) entryValue).getEnumeratorName())) {
          continue;
        }
        // Both the enumerator name Assert and the enum type SecurityAction must match. Otherwise
        // the loop moves to the next attribute.
        final TypeRef enumType = ((EnumConstantValue) entryValue).getEnumType();
        if (enumType != null && "System.Security.Permissions.SecurityAction".equals(SecurityAssertTypeRule.getTypeName(enumType))) {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  public String getId() {
    return "A268BA19-13C2-4827-98BC-CA0BC4AC91EE";
  }
}
