/*
 * Named, typed key that carries an enabled flag; the type parameter only types its uses and has no
 * field. No shown method changes the name or the flag after construction.
 */
package cn.com.solbevel;

/**
 * toString returns only the name. The one-argument constructor makes an enabled tag.
 */
public class PropertyKey<T> {
    private String name;
    private boolean enabled;

    public PropertyKey(String name) {
        this(name, true);
    }

    public PropertyKey(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return name;
    }
}
