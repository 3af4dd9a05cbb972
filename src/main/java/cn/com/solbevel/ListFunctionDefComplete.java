/*
 * Resolves a list operation over the whole element. INIT yields one VariableTarget holding
 * ArrayConstant.EMPTY and reads no argument. Every other operation solves each argument fragment
 * that is present and narrows it to its path. The three lists are then combined through
 * sourcesOfTernary.
 */
package cn.com.solbevel;

import java.util.Arrays;
import java.util.List;

public final class ListFunctionDefComplete extends ListFunctionDef {
  public ListFunctionDefComplete(Fragment primary, Fragment secondary, Fragment tertiary,
      ListMethod operation) {
    super(primary, secondary, tertiary, operation);
  }

  @Override
  public ElementPath getKind() {
    return ElementPath.EMPTY;
  }

  @Override
  public String toString() {
    return "ListFunctionDef.Complete{" + super.toString() + '}';
  }

  @Override
  public List<PathChainNode> resolve(ExpressionValueAnalyzer context) {
    List<PathChainNode> param, returns;
    ListMethodKind operation = this.operation.getKind();
    if (operation == ListMethodKind.INIT) {
      // INIT ignores all three fragments.
      returns = Arrays.asList(new PathChainNode[] {new VariableTarget(context, ArrayConstant.EMPTY)});
    } else {
      // For any non-INIT operation, primary must be set.
      param = context.solve(this.primary.value);
      if (!this.primary.path.equals(ElementPath.EMPTY)) {
        param = new ExtractNodeFactory(context, this.primary.path).transformAll(param);
      }

      // A missing secondary or tertiary fragment reaches sourcesOfTernary as a null list.
      List<PathChainNode> param2 = null;
      if (this.secondary != null) {
        param2 = context.solve(this.secondary.value);
        if (!this.secondary.path.equals(ElementPath.EMPTY)) {
          param2 = new ExtractNodeFactory(context, this.secondary.path).transformAll(param2);
        }
      }

      List<PathChainNode> param3 = null;
      if (this.tertiary != null) {
        param3 = context.solve(this.tertiary.value);
        if (!this.tertiary.path.equals(ElementPath.EMPTY)) {
          param3 = new ExtractNodeFactory(context, this.tertiary.path).transformAll(param3);
        }
      }

      // Every kind except REMOVE, INIT aside, is treated as LISTADD.
      FunctionKind functionKind = FunctionKind.LISTADD;
      if (operation == ListMethodKind.REMOVE) {
        functionKind = FunctionKind.LISTREMOVE;
      }
      returns = ExpressionValueAnalyzer.sourcesOfTernary(context, param, param2, param3,
          functionKind.toBitSet());
    }

    return returns;
  }
}
