/*
 * Root node whose identity is its access path. Equality, hash and string form all come from rule,
 * so entries with equal paths count as one whatever their owner.
 */
package cn.com.solbevel;

/**
 * Root node for an access path found by {@link ClassCleanseRule}.
 */
class CleanseEntry extends RootNode {
    final AccessPathRef rule;
    final ClassCleanseRule owner;

    CleanseEntry(ClassCleanseRule owner, AccessPathRef rule) {
        super(owner);
        this.owner = owner;
        this.rule = rule;
    }

    @Override
    public int hashCode() {
        return rule.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
	        return true;
        }
        if (!(obj instanceof CleanseEntry)) {
	        return false;
        }
        return rule.equals(((CleanseEntry)obj).rule);
    }

    @Override
    public String toString() {
        return rule.toString();
    }
}
