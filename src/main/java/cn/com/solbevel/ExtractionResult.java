package cn.com.solbevel;

/**
 * A pair of paths and a derived constraint.
 */
public class ExtractionResult {
  private AccessPath2 input;
  private AccessPath2 output;
  private PathConstraint<?> constraint;

  /**
   * From split, these are the unmatched rest of the parent's input, the parent's output plus the
   * extracted suffix, and the narrowed constraint, which is null when the parent had none.
   */
  public ExtractionResult(AccessPath2 input, AccessPath2 output, PathConstraint<?> constraint) {
    this.input = input;
    this.output = output;
    this.constraint = constraint;
  }

  public AccessPath2 getInput() {
    return input;
  }

  public void setInput(AccessPath2 input) {
    this.input = input;
  }

  public AccessPath2 getOutput() {
    return output;
  }

  public void setOutput(AccessPath2 output) {
    this.output = output;
  }

  public PathConstraint<?> getConstraint() {
    return constraint;
  }

  public void setConstraint(PathConstraint<?> constraint) {
    this.constraint = constraint;
  }
}
