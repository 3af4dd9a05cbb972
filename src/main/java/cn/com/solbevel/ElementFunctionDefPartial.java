/*
 * Resolves a property access that reaches only the part of an element at path. The getter and
 * setter pair is solved and narrowed as in the complete form, and each result is wrapped in a
 * ComposeNode at path. If a default result reference is set, its solved sources are then appended.
 * They are kept unchanged when the context reports path as terminal. Otherwise any source whose
 * input path equals path, is a proper prefix of it, or extends it becomes a KillSet at path.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class ElementFunctionDefPartial extends PropertyAccess {
  public ElementPath path;

  public ElementFunctionDefPartial(Fragment getterValue, Fragment setterValue, ElementPath path) {
    super(getterValue, setterValue);
    this.path = path;
  }

  @Override
  public ElementPath getAccessKind() {
    return this.path;
  }

  @Override
  public String toString() {
    return "ElementFunctionDef.Partial{" + super.toString() + " path:" + this.path + '}';
  }

  @Override
  public List<PathChainNode> resolveValues(ExpressionValueAnalyzer context) {
    List<PathChainNode> result = new ArrayList<>();
    List<PathChainNode> getters = context.solve(this.getter.value);
    if (!this.getter.path.equals(ElementPath.EMPTY)) {
      getters = new ExtractNodeFactory(context, this.getter.path).transformAll(getters);
    }

    List<PathChainNode> setters = context.solve(this.setter.value);
    if (!this.setter.path.equals(ElementPath.EMPTY)) {
      setters = new ExtractNodeFactory(context, this.setter.path).transformAll(setters);
    }

    List<PathChainNode> pairs = ExpressionValueAnalyzer.sourcesOfPair(context, getters, setters,
        FunctionKind.LISTGET.toBitSet());

    // Each paired node is placed under path by ComposeNode and added to result.
    new ElementFunctionDefPartialWrapper(this, context).transformInto(pairs, result);
    NodeRef defaultValue = this.getResult();
    // Without a default, only the composed pair results are returned.
    if (defaultValue == null) return result;
    List<PathChainNode> defaults = context.solve(defaultValue);
    if (context.isTerminal(this.path)) {
      // At a terminal path, the default sources are added as they are.
      result.addAll(defaults);
    } else {
      // For other paths, default sources that overlap path are killed there, and the rest pass
      // unchanged.
      new ElementFunctionDefPartialConditionalWrapper(this, context).transformInto(defaults,
          result);
    }

    return result;
  }
}
