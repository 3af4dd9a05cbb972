/*
 * Wraps one mutable int so that holders of the same object see each other's changes.
 */
package cn.com.solbevel.util;

public class IntHolder
{
    private int value;
    
    public IntHolder(int value)
    {
        this.value = value;
    }
    
    public int getValue()
    {
        return value;
    }
    
    public void setValue(int value)
    {
        this.value = value;
    }
}
