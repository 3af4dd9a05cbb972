/*
 * Matches methods that carry a security attribute whose first entry is SecurityAction.Assert.
 * methodSignature scans the attributes from getUsedTypes and returns true at the first that
 * qualifies. getId gives the fixed identifier.
 */
package cn.com.solbevel;

import java.util.Set;

public class SecurityAssertMethodRule extends SecurityRule {
  
  @Override
  public boolean methodSignature(final FunctionDescriptor methodInfo) {
    if (methodInfo == null) {
      return false;
    }
    final Set<Environment> attributes = methodInfo.getUsedTypes();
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
      if (!SecurityAssertMethodRule.implementsType(attrClass, "System.Security.Permissions.SecurityAttribute")) {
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
      // Both the enumerator name and the enum type must match. An Assert from another enum is
      // passed over, and the loop moves on.
      final TypeRef enumType = ((EnumConstantValue) entryValue).getEnumType();
      if (enumType != null && "System.Security.Permissions.SecurityAction".equals(SecurityAssertMethodRule.getTypeName(enumType))) {
        return true;
      }
    }
    return false;
  }
  
  @Override
  public String getId() {
    return "2081F398-4ABE-45E3-895E-13D9B954B782";
  }
}
