package cn.com.solbevel;

import java.util.Set;

/**
 * A filter that excludes strings in a specified set.
 */
public class ExcludingFilter implements StringFilter {
    private Set<String> excluded;

    /**
     * The set is held by reference, so later changes to it affect matching.
     */
    public ExcludingFilter(Set<String> klasses) {
        this.excluded = klasses;
    }

    @Override
    public boolean matches(String klass, boolean byName) {
        // Lookups by name never match. Everything else matches unless excluded.
        if (byName) {
            return false;
        }
        return !excluded.contains(klass);
    }
}
