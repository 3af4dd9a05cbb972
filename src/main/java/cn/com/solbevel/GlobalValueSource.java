/*
 * Pairs a source path and an aliased path, both kept by AliasedLoc, with the owning rule;
 * getValues wraps the owner with RuleReason.of on each call.
 */
package cn.com.solbevel;

/**
 * An aliased location whose value comes from a global owned by a rule; getValues gives that rule
 * as the reason of the alias.
 */
public class GlobalValueSource<R extends LoadedRule> extends AliasedLoc {
    private final R owner;

    public GlobalValueSource(AccessPathRef source, AccessPathRef aliased, R owner) {
        super(source, aliased);
        this.owner = owner;
    }

    public Reason<R> getValues() {
        return RuleReason.of(owner);
    }
}
