/*
 * Flags password-named field assignments, but visits only declarations named init^. Any other
 * declaration returns the empty list of a fresh visitor.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.regex.Pattern;

public class HardcodedPasswordRule extends SecurityRule {
  static final Pattern hardcodedPasswordPattern;
  
  @Override
  public List<? extends ProgramNode> collectMatches(final FunDecl input) {
    final HardcodedPasswordVisitor visitor = new HardcodedPasswordVisitor(this);
    if (input.getName().equals("init^")) {
      input.accept(visitor, null);
    }
    return visitor.getMatches();
  }
  
  @Override
  public String getId() {
    return "276037B7-AB1B-4678-BFBD-0FE28D9A8BED";
  }
  
  static {
    // The match is case-insensitive on the whole field name: dbPassword and PASSWD match, while
    // pwd and passphrase do not.
    hardcodedPasswordPattern = Pattern.compile("(?i).*pass(wd|word).*");
  }
}
