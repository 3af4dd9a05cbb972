package cn.com.solbevel;

/**
 * Base class of operands.
 */
public abstract class Operand {
}
