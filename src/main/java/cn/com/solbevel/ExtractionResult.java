/*
 * Mutable holder that bundles an input path, an output path and a constraint of any element type.
 * The constructor stores the three values as given without null checks, and each part has a plain
 * getter and setter.
 */
package cn.com.solbevel;

/**
 * A pair of paths and a derived constraint.
 */
public class ExtractionResult {
  private ElementPath input;
  private ElementPath output;
  private PathConstraint<?> constraint;

  public ExtractionResult(ElementPath input, ElementPath output, PathConstraint<?> constraint) {
    this.input = input;
    this.output = output;
    this.constraint = constraint;
  }

  public ElementPath getInput() {
    return input;
  }

  public void setInput(ElementPath input) {
    this.input = input;
  }

  public ElementPath getOutput() {
    return output;
  }

  public void setOutput(ElementPath output) {
    this.output = output;
  }

  public PathConstraint<?> getConstraint() {
    return constraint;
  }

  public void setConstraint(PathConstraint<?> constraint) {
    this.constraint = constraint;
  }
}
