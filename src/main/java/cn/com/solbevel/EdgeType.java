/*
 * Five constants with no fields or methods of their own.
 */
package cn.com.solbevel;

/**
 * How a step of a control-flow path leaves its block.
 */
public enum EdgeType {
    BRANCH_TRUE,
    BRANCH_FALSE,
    EXCEPTION,
    SWITCH_DEFAULT,
    GOTO
}
