/*
 * Adds no state or behavior; the constructor only forwards source, aliased path and owning rule to
 * GlobalValueSource.
 */
package cn.com.solbevel;

/**
 * A location aliased to the global unit of the class that its delegate type targets.
 */
public class BuValueSource<R extends LoadedRule> extends GlobalValueSource<R> {
    public BuValueSource(AccessPathRef source, AccessPathRef aliased, R owner) {
        super(source, aliased, owner);
    }
}
