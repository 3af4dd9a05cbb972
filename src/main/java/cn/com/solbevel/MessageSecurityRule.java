/*
 * Reports the set_ClientCredentialType calls a MessageSecurityVisitor collects over each function
 * declaration, under the fixed identifier from getId.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class MessageSecurityRule extends SecurityRule {
  static final Pattern messageSecurityPattern;
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final MessageSecurityVisitor visitor = new MessageSecurityVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "4BC29A76-C8E6-49D8-97C7-A526F2B78892";
  }
  
  static {
    // Covers the Tcp and Http variants of the MessageSecurityOver type name in
    // System.ServiceModel. The dots are escaped so they match literally.
    messageSecurityPattern = Pattern.compile("System\\.ServiceModel\\.MessageSecurityOver(Tcp|Http)");
  }
}
