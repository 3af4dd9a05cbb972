package cn.com.solbevel;

import java.util.List;

/**
 * Attribute holder for a name and its annotation list. Both are null until set, and the list is
 * stored as given.
 */
public class NamedList extends AstAttributes {

  private String name;
  private List<FunctionDescriptor> annotations;

  /**
   * @return the name
   */
  public String getName() {
    return name;
  }

  /**
   * @param name the name to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * @return the annotations
   */
  public List<FunctionDescriptor> getFunMetas() {
    return annotations;
  }

  /**
   * @param annotations the annotations to set
   */
  public void setFunMetas(List<FunctionDescriptor> annotations) {
    this.annotations = annotations;
  }

}
