/*
 * Resolves a property access that covers the whole element, so its own access path is
 * ElementPath.EMPTY. The getter and setter fragments are each solved and then narrowed to their
 * own paths. The two lists are combined through sourcesOfPair under the LISTGET mask.
 */
package cn.com.solbevel;

import java.util.List;

public final class ElementFunctionDefComplete extends PropertyAccess {
  public ElementFunctionDefComplete(Fragment getterValue, Fragment setterValue) {
    super(getterValue, setterValue);
  }

  @Override
  public ElementPath getAccessKind() {
    return ElementPath.EMPTY;
  }

  @Override
  public String toString() {
    return "ElementFunctionDef.Complete{" + super.toString() + '}';
  }

  @Override
  public List<PathChainNode> resolveValues(ExpressionValueAnalyzer context) {
    List<PathChainNode> getters = context.solve(this.getter.value);
    // Extraction is skipped for an empty fragment path, so the whole solved value is used.
    if (!this.getter.path.equals(ElementPath.EMPTY)) {
      getters = new ExtractNodeFactory(context, this.getter.path).transformAll(getters);
    }

    List<PathChainNode> setters = context.solve(this.setter.value);
    if (!this.setter.path.equals(ElementPath.EMPTY)) {
      setters = new ExtractNodeFactory(context, this.setter.path).transformAll(setters);
    }

    // The LISTGET bit tells sourcesOfPair which function kind pairs the getter and setter sources.
    return ExpressionValueAnalyzer.sourcesOfPair(context, getters, setters,
        FunctionKind.LISTGET.toBitSet());
  }
}
