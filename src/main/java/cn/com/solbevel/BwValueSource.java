/*
 * Only forwards source, aliased path and owner to GlobalValueSource, adding nothing of its own.
 */
package cn.com.solbevel;

/**
 * A location aliased to a static field of a class with a forced global.
 */
public class BwValueSource<R extends LoadedRule> extends GlobalValueSource<R> {
    public BwValueSource(AccessPathRef source, AccessPathRef aliased, R owner) {
        super(source, aliased, owner);
    }
}
