/*
 * A read-only view of one entry: its annotation type, name, value and description text.
 */
package cn.com.solbevel;

/**
 * A symbol entry exposing its type, name, value and description.
 */
public interface SymbolEntry
{
    Annotation3 getType();
    
    String getName();
    
    Object getValue();
    
    String getDescription();
}
