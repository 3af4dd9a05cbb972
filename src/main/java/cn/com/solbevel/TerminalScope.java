/*
 * Abstract branch base whose subclasses report isEscape as true unless they override it.
 */
package cn.com.solbevel;

public abstract class TerminalScope extends Branch {
    
    @Override
    public boolean isEscape() {
        return true;
    }
    
}
