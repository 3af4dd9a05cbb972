/*
 * A path segment with a fixed name that serves as both its display text and its path text.
 * testEquals matches only the very same instance.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.MatchResult;

public abstract class NamedOperator extends PathSegment {
    private final String name;

    NamedOperator(String name) {
        this.name = name;
    }

    @Override
    public String toDisplay() {
        return this.name;
    }

    @Override
    public String toPath() {
        return this.name;
    }

    @Override
    public MatchResult testEquals(PathSegment segment) {
        return MatchResult.of(segment == this);
    }
}
