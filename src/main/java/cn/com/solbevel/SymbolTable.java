package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Symbol i of names has index base + i. Example: base 16 with four names covers 16 to 19.
 */
public class SymbolTable {
    private int base;
    private String[] names;
    private Map<String, Integer> indices;
    private String defaultName;
    private int defaultIndex;

    /**
     * Create a symbol table for a range of indices.
     *
     * @param base          The base index.
     * @param names         Array of symbol/register names; null entries are skipped.
     * @param defaultName   The name if the index is out of bounds.
     * @param defaultIndex  The index to use if there is no symbol with the specified name.
     */
    public SymbolTable(int base, String[] names, String defaultName, int defaultIndex) {
        this.base = base;
        this.names = names;
        this.defaultName = defaultName;
        this.defaultIndex = defaultIndex;
        indices = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            if (name != null) {
                // With duplicate names, the later position wins.
                indices.put(name, base + i);
            }
        }
    }

    /**
     * @param index The index of the variable.
     * @return The corresponding register name, or the default name if the index is out
     *            of bounds.
     */
    public String nameAt(int index) {
        int i = index - base;
        if (i < 0 || i >= names.length) {
            return defaultName;
        }
        // Returns null for a null entry inside the range, not defaultName.
        return names[i];
    }

    public int indexOf(String name) {
        Integer i = indices.get(name);
        return i != null ? i : defaultIndex;
    }
}
