/*
 * Named lookup scope that resolves one name to a SymbolEntry, exposes the whole name-to-entry map
 * and gives access to its table.
 */
package cn.com.solbevel;

import java.util.Map;

public interface SymbolScope
{
    XrefTypeRef getTable();
    
    SymbolEntry lookup(String p0);
    
    Map<String, SymbolEntry> getEntries();
}
