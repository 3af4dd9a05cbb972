/*
 * Holds one fixed string, exposed alike by the public field, getText and toString.
 */
package cn.com.solbevel.util;

public class Label
{
    public final String text;
    
    public Label(String text)
    {
        this.text = text;
    }
    
    public String getText()
    {
        return this.text;
    }
    
    @Override
    public String toString()
    {
        return this.text;
    }
}
