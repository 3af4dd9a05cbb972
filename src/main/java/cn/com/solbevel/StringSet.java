/*
 * Serializable wrapper around a public, mutable string set; the one-argument constructor stores
 * the given set without copying it.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class StringSet implements Serializable {
    public final Set<String> values;

    public StringSet(HashSet<String> values) {
        this.values = values;
    }

    public StringSet() {
        this(new HashSet<>());
    }

    public String toString() { return values.toString(); }
}
