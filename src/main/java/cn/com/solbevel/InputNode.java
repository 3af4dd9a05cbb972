/*
 * Chain root for an input variable that keeps its declaration and local slot. Equality and hashing
 * use only the declaration, so roots with the same declaration but different slots are equal.
 * toString prints the receiver kind taken from the declaration.
 */
package cn.com.solbevel;

/**
 * A root node for an input variable.
 */
public class InputNode extends RootNode {

  final DataFlowSolver solver;

  public final VariableDeclaration source;

  public final LocalSlot type;

  public InputNode(DataFlowSolver context, VariableDeclaration source, LocalSlot type) {
    super(context);
    solver = context;
    this.source = source;
    this.type = type;
  }

  @Override
  public String toString() {
    return "Input(" + ReceiverKind.ofVariable(source) + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass())) {
      return false;
    }

    InputNode inputNode = (InputNode) o;

    // A null declaration equals only another null declaration, which matches the 0 hash below.
    if (source != null) {
      if (!source.equals(inputNode.source)) {
        return false;
      }
    } else {
      if (inputNode.source != null) {
        return false;
      }
    }

    return true;
  }

  @Override
  public int hashCode() {
    return (source != null) ? source.hashCode() : 0;
  }
}
