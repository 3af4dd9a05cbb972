package cn.com.solbevel;

/**
 * Adds no state to OperandHolder.
 */
public class EmptyFlagNode extends OperandHolder {
}
