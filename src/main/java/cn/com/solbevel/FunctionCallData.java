/*
 * A mutable bag of attributes with no logic of its own: each value is stored by one setter and
 * handed back by the matching getter, with no checks, copies or defaults beyond the field initial
 * values. Whoever builds the object fills it, and later readers see exactly what was set.
 */
package cn.com.solbevel;

import java.util.List;

/**
 * Declaration attributes made up of a name, parameters, bindings, members, names, annotations and
 * type parameters. Every list is null until set, not empty, so callers must handle null. Setters
 * keep the caller's list itself, so changes made through either reference are shared. The varargs
 * flag defaults to false.
 */
public class FunctionCallData extends AstAttributes {

  private String name;
  /**
   * Read and written through getArgumentList and setArgumentList.
   */
  private List<Expression> parameters;
  /**
   * Read and written through getAltCalls and setAltCalls.
   */
  private List<ValueHolderNode> bindings;
  /**
   * Read and written through isExplicit and setExplicit; the field and accessor names differ, so
   * search by the accessor when tracing a use.
   */
  private boolean isVarArgs;
  /**
   * Read and written through getTemplateArgs and setTemplateArgs.
   */
  private List<CompositeNode> members;
  /**
   * Read and written through getStringArgs and setStringArgs.
   */
  private List<String> names;
  /**
   * Read and written through getOverloads and setOverloads.
   */
  private List<FunctionDescriptor> annotations;
  /**
   * Read and written through getTypeArguments and setTypeArguments.
   */
  private List<ResolutionTarget> typeParameters;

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
   * @return the parameters
   */
  public List<Expression> getArgumentList() {
    return parameters;
  }

  /**
   * @param parameters the parameters to set
   */
  public void setArgumentList(List<Expression> parameters) {
    this.parameters = parameters;
  }

  /**
   * @return the bindings
   */
  public List<ValueHolderNode> getAltCalls() {
    return bindings;
  }

  /**
   * @param bindings the bindings to set
   */
  public void setAltCalls(List<ValueHolderNode> bindings) {
    this.bindings = bindings;
  }

  /**
   * @return the isVarArgs
   */
  public boolean isExplicit() {
    return isVarArgs;
  }

  /**
   * @param isVarArgs the isVarArgs to set
   */
  public void setExplicit(boolean isVarArgs) {
    this.isVarArgs = isVarArgs;
  }

  /**
   * @return the members
   */
  public List<CompositeNode> getTemplateArgs() {
    return members;
  }

  /**
   * @param members the members to set
   */
  public void setTemplateArgs(List<CompositeNode> members) {
    this.members = members;
  }

  /**
   * @return the names
   */
  public List<String> getStringArgs() {
    return names;
  }

  /**
   * @param names the names to set
   */
  public void setStringArgs(List<String> names) {
    this.names = names;
  }

  /**
   * @return the annotations
   */
  public List<FunctionDescriptor> getOverloads() {
    return annotations;
  }

  /**
   * @param annotations the annotations to set
   */
  public void setOverloads(List<FunctionDescriptor> annotations) {
    this.annotations = annotations;
  }

  /**
   * @return the typeParameters
   */
  public List<ResolutionTarget> getTypeArguments() {
    return typeParameters;
  }

  /**
   * @param typeParameters the typeParameters to set
   */
  public void setTypeArguments(List<ResolutionTarget> typeParameters) {
    this.typeParameters = typeParameters;
  }

  
}
