/*
 * Resolves a list operation on only the part of an element at path. Arguments are gathered with
 * sourcesOfRef, then narrowed and combined as in the complete form. Each resulting node is wrapped
 * in a ComposeNode at path. A resolved default, when set, adds its sources directly if the context
 * reports path as terminal. Otherwise it adds them through a wrapper that turns each source
 * overlapping path into a KillSet: one whose input path equals path, is a proper prefix of it, or
 * extends it.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListFunctionDefPartial extends ListFunctionDef {
  public ListFunctionDefPartial(Fragment primary, Fragment secondary, Fragment tertiary,
      ListMethod operation, ElementPath path) {
    super(primary, secondary, tertiary, operation);
    this.path = path;
  }

  @Override
  public ElementPath getKind() {
    return this.path;
  }

  @Override
  public String toString() {
    return "ListFunctionDef.Partial{" + super.toString() + " path:" + this.path + '}';
  }

  /**
   * The access path targeted by the operation on the list.
   */
  public ElementPath path;

  @Override
  public List<PathChainNode> resolve(ExpressionValueAnalyzer context) {
    List<PathChainNode> result = new ArrayList<>();
    List<PathChainNode> param, args;
    ListMethodKind operation = this.operation.getKind();
    if (operation == ListMethodKind.INIT) {
      // INIT yields the empty array constant and reads no fragment.
      args = Arrays.asList(new PathChainNode[] {new VariableTarget(context, ArrayConstant.EMPTY)});
    } else {
      // Here arguments come from sourcesOfRef, not solve.
      param = context.sourcesOfRef(this.primary.value);
      if (!this.primary.path.equals(ElementPath.EMPTY)) {
        param = new ExtractNodeFactory(context, this.primary.path).transformAll(param);
      }

      // A missing secondary or tertiary fragment is passed on as a null list.
      List<PathChainNode> param2 = null;
      if (this.secondary != null) {
        param2 = context.sourcesOfRef(this.secondary.value);
        if (!this.secondary.path.equals(ElementPath.EMPTY)) {
          param2 = new ExtractNodeFactory(context, this.secondary.path).transformAll(param2);
        }
      }

      List<PathChainNode> param3 = null;
      if (this.tertiary != null) {
        param3 = context.sourcesOfRef(this.tertiary.value);
        if (!this.tertiary.path.equals(ElementPath.EMPTY)) {
          param3 = new ExtractNodeFactory(context, this.tertiary.path).transformAll(param3);
        }
      }

      // Any kind except REMOVE maps to LISTADD.
      FunctionKind functionKind = FunctionKind.LISTADD;
      if (operation == ListMethodKind.REMOVE) {
        functionKind = FunctionKind.LISTREMOVE;
      }
      args = ExpressionValueAnalyzer.sourcesOfTernary(context, param, param2, param3,
          functionKind.toBitSet());
    }
    // Each argument result is composed under path before any default is considered.
    new ListFunctionDefPartialWrapper(this, context).transformInto(args, result);
    NodeRef defaultValue = this.getResolved();
    // With no resolved default, only the composed results are returned.
    if (defaultValue == null) return result;
    List<PathChainNode> defaults = context.sourcesOfRef(defaultValue);
    if (context.isTerminal(this.path)) {
      // At a terminal path, the default sources are added unchanged.
      result.addAll(defaults);
    } else {
      // At other paths, overlapping default sources are killed at path, and the rest pass through.
      new ListFunctionDefPartialConditionalWrapper(this, context).transformInto(defaults, result);
    }

    return result;
  }
}
