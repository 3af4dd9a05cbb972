package cn.com.solbevel;

import java.util.Map;

/**
 * Inserts a node for each variable declared in a function at the start of
 * the function's block.
 */
public class ElementCollector extends DefaultNodeVisitor<Void, Void> {

  private CompilationUnit unit = null;

  @Override
  public Void visit(CompilationUnit unit, Void p) {
    this.unit = unit;
    return super.visit(unit, p);
  }

  @Override
  public Void visit(FunDecl node, Void p) {
    VariableResolver vr = new VariableResolver(this.unit, false);
    node.accept(vr, null);
    Map<?, VariableDeclaration> declaredVariables = vr.getDeclaredVariables();
    Block funcBlock = node.getReturnType();
    int index = 0;
    for (VariableDeclaration variable : declaredVariables.values()) {
      // Inserts at positions 0, 1, 2 and so on in the map's iteration order, so the declarations
      // end up ahead of the existing statements.
      funcBlock.insertChild(new Binding2(variable), index++);
    }
    return null;
  }
  
}
