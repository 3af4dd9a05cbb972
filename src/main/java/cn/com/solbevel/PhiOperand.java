package cn.com.solbevel;

/**
 * An operand representing a φ node.
 */
public final class PhiOperand extends Operand {

  protected final PhiNode phi;

  public PhiOperand(PhiNode phi) {
    // Null is rejected, so getPhi never returns null.
    if (phi == null) {
      throw new NullPointerException();
    }
    this.phi = phi;
  }

  public PhiNode getPhi() {
    return phi;
  }
}
