/*
 * How a basic block ends; NONE means no exit was recorded.
 */
package cn.com.solbevel;

public enum ExitType {
    NONE, 
    NORMAL, 
    GOTO, 
    RETURN, 
    EXCEPTION, 
    NONRETURNING;
}
