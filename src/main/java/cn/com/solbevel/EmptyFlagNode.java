package cn.com.solbevel;

/**
 * Adds no state to Binding3.
 */
public class EmptyFlagNode extends Binding3 {
}
