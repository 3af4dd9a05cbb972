/*
 * Runs SignedInfoRsaSha1Visitor over a function declaration and returns the SignatureMethod setter
 * calls it flags.
 */
package cn.com.solbevel;

import java.util.List;

public class SignedInfoRsaSha1Rule extends SecurityRule {

  @Override
  public String getId() {
    return "38B4F53C-9B43-42F7-8BD0-1FB5A43D02D3";
  }

  @Override
  public List<? extends ProgramNode> collectMatches(FunDecl funDecl) {
    SignedInfoRsaSha1Visitor visitor = new SignedInfoRsaSha1Visitor(this);
    funDecl.accept(visitor, null);
    return visitor.getResults();
  }
}
