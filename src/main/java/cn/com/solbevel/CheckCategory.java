/*
 * Fixed set of check categories, each with a label used for printing and lookup; a static index
 * maps every label to its constant, so fromLabel turns text such as "memory" into MEMORY.
 */
package cn.com.solbevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of check categories, looked up by their label.
 * 
 */
public enum CheckCategory {
    BUFFEROVERFLOW("bufferOverflow"),
    FORMATSTRINGPRINT("formatStringPrint"),
    FORMATSTRINGSCAN("formatStringScan"),
    PROCESSCONTROL("processControl"),
    UNCHECKEDRETURNVALUE("uncheckedReturnValue"),
    MEMORY("memory"),
    DEFAULT("default");

    /** Printable label. */
    private String label;

    /** Label to category index. */
    private static final Map<String, CheckCategory> BY_LABEL = new HashMap<String, CheckCategory>();
    static {
        // Runs once when the enum class initializes, after all constants exist, so every label is
        // indexed.
        for (CheckCategory unit : CheckCategory.values()) {
            BY_LABEL.put(unit.label, unit);
        }
    }

    /**
     * Lookup is exact and case-sensitive: "Memory" or null finds nothing and throws
     * IllegalArgumentException carrying the label.
     */
    public static CheckCategory fromLabel(String label) {
        CheckCategory result = BY_LABEL.get(label);
        if (result != null) {
            return result;
        }
        throw new IllegalArgumentException(label);
    }

    private CheckCategory(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Labels are fixed; this does nothing. */
    public void setLabel(String label) {
    }

    @Override
    public String toString() {
        return label;
    }
}
