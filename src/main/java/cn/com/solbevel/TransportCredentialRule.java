/*
 * Reports the set_ClientCredentialType calls a TransportCredentialVisitor collects, under the
 * identifier from getId; both patterns are shared with that visitor.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class TransportCredentialRule extends SecurityRule {
  static final Pattern transportSecurityPattern;
  static final Pattern clientCredentialPattern;
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final TransportCredentialVisitor visitor = new TransportCredentialVisitor(this);
    input.accept(visitor, null);
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "9B6865A9-0635-4693-98B6-3C6DB77C7EAF";
  }
  
  static {
    // transportSecurityPattern selects the owner type, and clientCredentialPattern selects the
    // argument's enum type. Each covers the Tcp and Http variants, with dots escaped to match
    // literally.
    transportSecurityPattern = Pattern.compile("System\\.ServiceModel\\.(Tcp|Http)TransportSecurity");
    clientCredentialPattern = Pattern.compile("System\\.ServiceModel\\.(Tcp|Http)ClientCredentialType");
  }
}
