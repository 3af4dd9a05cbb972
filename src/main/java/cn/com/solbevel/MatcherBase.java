/*
 * Routes equals to the subclass's isSameAs, after an instanceof check that makes equals false for
 * null and for any other kind of object.
 */
package cn.com.solbevel;

/**
 * Base of the expression matchers that are equal when isSameAs says so; each subclass hashes the
 * fields that its isSameAs compares.
 */
public abstract class MatcherBase extends BaseExpression {

    protected abstract boolean isSameAs(MatcherBase r);

    @Override
    public boolean equals(Object o) {
        return o instanceof MatcherBase && isSameAs((MatcherBase) o);
    }
}
