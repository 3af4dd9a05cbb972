/*
 * Names three kinds of change as plain constants with no fields or behaviour.
 */
package cn.com.solbevel;

public enum ChangeKind {
    
    ENTER,
    
    ADD,
    
    REMOVE;
    
}
