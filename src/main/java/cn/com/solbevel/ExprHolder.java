package cn.com.solbevel;

/**
 * Attribute holder for a single function call, null until set.
 */
public class ExprHolder extends AstAttributes {

  private FunctionCall call;

  /**
   * @return the call
   */
  public FunctionCall getCall() {
    return call;
  }

  /**
   * @param call the call to set
   */
  public void setCall(FunctionCall call) {
    this.call = call;
  }

}
