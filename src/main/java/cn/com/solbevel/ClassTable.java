package cn.com.solbevel;

import java.util.List;
import java.util.Map;

/**
 * Attribute holder for elements, declarations, a statement lookup and a root function. Every field
 * is null until set. Setters keep the caller's map or list rather than a copy, so later changes to
 * it are visible here.
 */
public class ClassTable extends AstAttributes {

  private Map<String, VariableDeclaration> elements;
  private List<Statement> declarations;
  private Map<String, Statement> lookup;
  private FunDecl root;

  /**
   * @return the elements
   */
  public Map<String, VariableDeclaration> getVariables() {
    return elements;
  }

  /**
   * @param elements the elements to set
   */
  public void setVariables(Map<String, VariableDeclaration> elements) {
    this.elements = elements;
  }

  /**
   * @return the declarations
   */
  public List<Statement> getStatements() {
    return declarations;
  }

  /**
   * @param declarations the declarations to set
   */
  public void setStatements(List<Statement> declarations) {
    this.declarations = declarations;
  }

  /**
   * @return the lookup
   */
  public Map<String, Statement> getLabels() {
    return lookup;
  }

  /**
   * @param lookup the lookup to set
   */
  public void setLabels(Map<String, Statement> lookup) {
    this.lookup = lookup;
  }

  /**
   * @return the root
   */
  public FunDecl getRoot() {
    return root;
  }

  /**
   * @param root the root to set
   */
  public void setRoot(FunDecl root) {
    this.root = root;
  }

}
