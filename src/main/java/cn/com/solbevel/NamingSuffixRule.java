/*
 * Uses one pattern for both the base-type test and the own-name test. An unmarked type fails at
 * once, and a marked type matches only when an implemented type ends in one of the three suffixes
 * while its own full name does not.
 */
package cn.com.solbevel;

import java.util.regex.Pattern;

// matches types deriving from an Exception/Attribute/EventArgs type whose own
// name lacks the matching suffix
public class NamingSuffixRule extends SecurityRule {
  private Pattern suffixPattern = Pattern.compile(".*(Exception|Attribute|EventArgs)$");

  private Pattern namePattern = Pattern.compile("Exception|Attribute|EventArgs");

  @Override
  public boolean matchesType(TypeMeta type) {
    if (!type.isMarkedOrNot()) {
      return false;
    }

    String name = type.getFullName();

    if (implementsMatchingType(type, suffixPattern)) {
      // Example: ParseError deriving from System.Exception matches, while ParseException does not.
      if (!suffixPattern.matcher(name).matches()) {
        return true;
      }
    }

    return false;
  }

  @Override
  public String getId() {
    return "DB52D5ED-65B1-42CB-9F2C-18109B8055D0";
  }
}
