package cn.com.solbevel;

import java.util.Iterator;

import lombok.SneakyThrows;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable; every update returns a new state. Equality and hash use only the sets, not the owner.
 */
class AliasState implements Iterable<AliasSet> {
    /**
     * Set of alias sets tracked at this point... this data structure must be immutable!
     */
    private final PersistentSet<AliasSet> sets;

    /**
     * The owning analyzer
     */
    final FlowSensitiveAnalysis owner;

    //      INVARIANTS:
    //      (1) No AliasSet contains another already in the set
    //      (2) Every alias set must have at least two elements

    /**
     * Constructs an empty set for a particular owner
     *
     * @param owner the flow-sensitive analyzer to which this alias state belongs
     */
    AliasState(FlowSensitiveAnalysis owner) {
        this.owner = owner;
        this.sets = PersistentSet.empty();
    }

    /**
     * Constructs a state from a given persistent list of alias sets
     *
     * @param alias the flow-sensitive analyzer to which this alias state belongs
     * @param sets  the alias sets currently tracked
     */
    AliasState(FlowSensitiveAnalysis alias, PersistentSet<AliasSet> sets) {
        this.owner = alias;
        this.sets = sets;
    }

    @Override
    public Iterator<AliasSet> iterator() {
        return sets.iterator();
    }

    /**
     * Every member of a matching restricted set other than gv itself becomes a result, carrying
     * that set's guards.
     */
    public PersistentSet<AliasedLoc> lookup(AccessPathRef gv) {
        PersistentSet<AliasedLoc> ub2 = PersistentSet.empty();
        for (AliasSet gr1 : this) {
            AliasSet gr2 = gr1.restrictTo(gv);
            if (gr2 != null) {
                for (AccessPathRef gv2 : gr2) {
                    if (!gv2.equals(gv)) {
                        ub2 = ub2.plus(new MultiValueSource(gv2, gv, gr2.getGuards()));
                    }
                }
            }
        }
        return ub2;
    }

    @NotNull
    public PersistentSet<AccessPathRef> aliasesOf(@Nullable AccessPathRef gv) {
        PersistentSet<AccessPathRef> ub = PersistentSet.empty();
        if (gv == null) {
            return ub;
        }
        for (AliasedLoc sz1 : this.lookup(gv)) {
            ub = ub.plus(sz1.getType());
        }
        ub = ub.plus(gv);
        return ub;
    }

    public PersistentSet<Pair<AccessPathRef, ElementPath>> pathsTo(AccessPathRef gv) {
        PersistentSet<Pair<AccessPathRef, ElementPath>> ub = PersistentSet.empty();
        if (gv == null) {
            return ub;
        }
        for (AliasSet gr : this) {
            // Every member of the set is paired with each collected path, including the member
            // that matched gv.
            for (ElementPath pt1 : gr.collectPaths(gv)) {
                for (AccessPathRef gv2 : gr) {
                    ub = ub.plus(Pair.of(gv2, pt1));
                }
            }
        }
        return ub;
    }

    public AliasState add(AliasSet gr1) {
        // Enforces invariant (2): sets with fewer than two members are dropped.
        if (gr1.size() < 2)
            return this;

        PersistentSet<AliasSet> ub1 = PersistentSet.empty();

        // Scan for supersets/subsets that already exist
        for (AliasSet gr2 : sets) {
            // If gr1 is already covered, nothing changes. Existing sets that gr1 covers are
            // replaced by it, which keeps invariant (1).
            if (gr1.isSupersetOf(gr2) || gr2.matches(gr1))
                return this;
            if (gr2.isSupersetOf(gr1) || gr1.matches(gr2))
                ub1 = ub1.plus(gr2);
        }

        // Perform add if necessary
        return new AliasState(owner, sets.minusAll(ub1).plus(gr1));
    }

    /**
     * The merge function
     *
     * @param r the other alias state
     * @return the join of the two alias states
     */
    @SneakyThrows
    public AliasState merge(AliasState r) {
        // Equality test should always be fast early exit
        if (hashCode() == r.hashCode() &&
                equals(r)) {
            return this;
        }

        PersistentSet<AliasSet> ub1 = PersistentSet.empty();
        PersistentSet<AliasSet> ub2 = this.sets;
        outer:
        for (AliasSet gr2 : r.sets) {
            if (ub2.contains(gr2)) {
                continue;
            }
            PersistentSet<AliasSet> ub3 = PersistentSet.empty();
            for (AliasSet gr1 : ub2) {
                owner.checkTimeout();
                if (owner.timer2.isFired()) {
                    throw new MessageException("block time");
                }
                if (gr2.isSupersetOf(gr1) || gr1.matches(gr2)) {
                    // Already covered by an existing set: nothing to add
                    assert ub3.isEmpty();
                    continue outer;
                }
                if (gr1.isSupersetOf(gr2) || gr2.matches(gr1)) {
                    ub3 = ub3.plus(gr1);
                }
            }
            ub2 = ub2.minusAll(ub3);
            ub1 = ub1.plus(gr2);
        }
        return new AliasState(owner, ub2.plusAll(ub1));
    }

    public AliasState kill(AccessPathRef gv) {
        PersistentSet<AliasSet> ub2 = PersistentSet.empty();
        PersistentSet<AliasSet> ub3 = PersistentSet.empty();

        for (AliasSet gr2 : sets) {
            AliasSet gr3 = gr2.retainAliasing(gv);
            // Relies on retainAliasing returning the same instance when nothing was removed.
            if (gr2 != gr3) {
                ub2 = ub2.plus(gr2);
                if (gr3.size() > 1)
                    ub3 = ub3.plus(gr3);
            }
        }
        if (ub2.isEmpty())
            return this;

        // Remnants go back through merge so they cannot duplicate or be covered by untouched sets.
        return new AliasState(owner, sets.minusAll(ub2)).merge(new AliasState(owner, ub3));
    }

    public AliasState filter(PersistentSet<Location> ub1) {
        PersistentSet<AliasSet> ub2 = PersistentSet.empty();
        AliasState r2 = new AliasState(owner);
        for (AliasSet gr1 : sets) {
            AliasSet gr2 = gr1.excludeBases(ub1);
            // Identity test: excludeBases returns this when every member's base is kept.
            if (gr1 != gr2) {
                ub2 = ub2.plus(gr1);
                if (gr2.size() > 1)
                    r2 = r2.add(gr2);
            }
        }
        if (ub2.isEmpty()) {
            return this;
        }
        return new AliasState(owner, sets.minusAll(ub2))
                .merge(r2);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AliasState) {
            AliasState r = (AliasState) o;
            return sets.equals(r.sets);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return sets.hashCode();
    }

    @Override
    public String toString() {
        return sets.toString();
    }

}
