package cn.com.solbevel;

/**
 * Declaration data that also carries a module reference.
 */
public class ModuleRef extends FunctionCallData {

  private AlternativeCall module;

  /**
   * @return the module
   */
  public AlternativeCall getModule() {
    return module;
  }

  /**
   * @param module the module to set
   */
  public void setModule(AlternativeCall module) {
    this.module = module;
  }

}
