package cn.com.solbevel;

/**
 * Base class of the expressions used as arguments of a {@link Relation}.
 */
public abstract class RelationOperand {
}
