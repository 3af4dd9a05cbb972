package cn.com.solbevel;

import java.util.List;

/**
 * Class declaration data extended with a target type, an owner node and an argument list. All
 * three are null until set, and the list is stored by reference.
 */
public class Invocation extends ClassDeclData {

  private TypeRef target;
  private CompositeNode owner;
  private List<CompositeNode> arguments;

  /**
   * @return the target
   */
  public TypeRef getTarget() {
    return target;
  }

  /**
   * @param target the target to set
   */
  public void setTarget(TypeRef target) {
    this.target = target;
  }

  /**
   * @return the owner
   */
  public CompositeNode getOwner() {
    return owner;
  }

  /**
   * @param owner the owner to set
   */
  public void setOwner(CompositeNode owner) {
    this.owner = owner;
  }

  /**
   * @return the arguments
   */
  public List<CompositeNode> getArguments() {
    return arguments;
  }

  /**
   * @param arguments the arguments to set
   */
  public void setArguments(List<CompositeNode> arguments) {
    this.arguments = arguments;
  }

}
