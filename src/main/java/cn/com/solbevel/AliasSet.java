package cn.com.solbevel;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Equality and hash ignore guards, so states that differ only in guards count as unchanged during
 * the fixed point.
 */
class AliasSet implements Iterable<AccessPathRef> {
    /**
     * The locations that are considered to be equivalent to each other
     */
    private final PersistentSet<AccessPathRef> members;

    /**
     * The assignment guards associated with this particular alias set
     */
    private final PersistentSet<AliasOperation> guards;

    //      INVARIANTS:
    //      (1) At least two members (no singleton alias maps are allowed)
    //      (2) All paths must be 'trackable'

    /**
     * Constructs an alias set... it is not normalized or tested for trackability
     *
     * @param members the items aliased
     */
    AliasSet(PersistentSet<AccessPathRef> members, PersistentSet<AliasOperation> guards) {
        this.members = members;
        this.guards = guards;
    }

    /**
     * Constructs an alias set from the trackable locations given, guarded by the assignment if there is one
     */
    AliasSet(Assignment ka, AccessPathRef... gvs) {
        // Untrackable locations are dropped, so the result may break invariant (1). AliasState.add
        // discards such sets.
        PersistentSet<AccessPathRef> um = PersistentSet.empty();
        for (AccessPathRef gv : gvs) {
            if (FlowSensitiveAnalysis.isPointerValue(gv))
                um = um.plus(gv);
        }
        this.members = um;
        this.guards = ka != null
                ? new PersistentSet<AliasOperation>(new SourceOperation(ka))
                : PersistentSet.empty();
    }

    public PersistentSet<AliasOperation> getGuards() {
        return guards;
    }

    @Override
    public Iterator<AccessPathRef> iterator() {
        return members.iterator();
    }

    public int size() {
        return members.size();
    }

    /**
     * Creates a variant of this alias set that also contains the location, if it is trackable
     *
     * @param loc path to add
     * @param ka the assignment where this alias was introduced
     * @return a variant with the particular access path included
     */
    public AliasSet with(AccessPathRef loc, Assignment ka) {
        // An untrackable location leaves the set, guards included, unchanged.
        if (FlowSensitiveAnalysis.isPointerValue(loc)) {
            return new AliasSet(members.plus(loc),
                    ka != null ? guards.append(new SourceOperation(ka)) : guards);
        } else
            return this;
    }

    /**
     * Collects the paths of the members sharing the location's base that the location's path starts with or equals,
     * each skipped by the length of the location's path
     *
     * @param loc an access path to look for
     * @return the collected paths
     */
    @NotNull
    final FluentList<ElementPath> collectPaths(AccessPathRef loc) {
        FluentList<ElementPath> uz = FluentArrayList.empty();
        for (AccessPathRef gv : this) {
            if (!loc.base.equals(gv.base))
                continue;
            if (loc.path.isProperPrefixOf(gv.path) || loc.path.equals(gv.path)) {
                uz = uz.prepend(ElementPath.skip(gv.path, loc.path.size()));
            }
        }
        return uz;
    }

    /**
     * Restricts this alias set to the given location
     *
     * @param loc an access path to look for
     * @return the restricted alias set, or null if fewer than two members remain
     */
    @Nullable
    public AliasSet restrictTo(AccessPathRef loc) {
        FluentList<ElementPath> uz = FluentArrayList.empty();
        ElementPath path = loc.path;
        int k = path.getSplitIndex();
        for (AccessPathRef gv : this) {
            if (!loc.base.equals(gv.base))
                continue;
            if (!path.hasProperPrefix(gv.path) && !path.equals(gv.path))
                continue;
            // A member only counts when the split index is negative or lies within the member's
            // own path.
            if (k < 0 || k >= gv.path.size())
                uz = uz.prepend(ElementPath.skip(path, gv.path.size()));
        }
        return normalize(uz);

    }

    /**
     * Normalizes the result of a call to restrictTo
     *
     * @param uz the paths to append to every member
     */
    @Nullable
    private AliasSet normalize(FluentList<ElementPath> uz) {
        // Identity test on EMPTY: a single empty suffix means no extension, so the same instance
        // is returned.
        if (uz.size() == 1 && uz.get(0) == ElementPath.EMPTY)
            return this;

        PersistentSet um1 = PersistentSet.empty();
        for (ElementPath pt1 : uz) {
            for (AccessPathRef gv : this) {
                // Each member is extended by each suffix. For example, 2 members and 2 suffixes
                // give up to 4 candidates, before untrackable ones are dropped.
                AccessPathRef gv2 = new AccessPathRef(gv.base, gv.path.append(pt1));
                if (FlowSensitiveAnalysis.isPointerValue(gv2))
                    um1 = um1.append(gv2);
            }
        }
        // This also covers an empty suffix list, which yields no members.
        if (um1.size() < 2)
            return null;
        return new AliasSet(um1, guards);
    }

    /**
     * Removes the members that alias with the location
     */
    public AliasSet retainAliasing(AccessPathRef loc) {
        // Get all the locations in the set that alias with loc
        PersistentSet um2 = PersistentSet.empty();
        for (AccessPathRef gv : this) {
            if (aliasesWithin(loc, gv))
                um2 = um2.append(gv);
        }

        // Callers compare the result by identity to detect a change. The returned set may have
        // fewer than two members.
        if (um2.isEmpty()) {
            return this; // No changes
        }
        return new AliasSet(members.minusAll(um2), guards);
    }

    /**
     * Used to filter out aliases involving an expression that is not live
     *
     * @param bases the bases that are kept
     * @return either a new alias set or this if filtering did not affect a change
     */
    public AliasSet excludeBases(PersistentSet<Location> bases) {
        PersistentSet<AccessPathRef> ub = PersistentSet.empty();
        for (AccessPathRef gv : this) {
            if (!bases.contains(gv.base)) {
                ub = ub.plus(gv);
            }
        }
        // Returning this when nothing is removed lets callers compare by identity. If no base is
        // kept, the result is an empty set.
        if (ub.isEmpty()) {
            return this;
        }
        return new AliasSet(members.minusAll(ub), guards);
    }

    /**
     * Compares the members of this alias set with those of the given one
     */
    public boolean isSupersetOf(AliasSet gr) {
        return members.isSubsetOf(gr.members);
    }

    /**
     * Determines whether this alias set is the same as the parameter
     */
    public boolean matches(AliasSet gr) {
        if (members.size() != gr.size()) {
            return false;
        }
        ElementPath pt = null;
        for (AccessPathRef gv1 : this) {
            boolean matchFound = false;
            for (AccessPathRef gv2 : gr) {
                // Every member needs a partner with the same base whose path extends it by the
                // same subpath. The first match fixes that subpath for the rest.
                if (!gv1.base.equals(gv2.base) || !gv1.path.isProperPrefixOf(gv2.path)) {
                    continue;
                }
                ElementPath pt2 = gv2.path.subpath(gv1.path.size());

                if (pt == null) {
                    pt = pt2;
                    matchFound = true;
                    break;
                }
                if (pt.equals(pt2)) {
                    matchFound = true;
                    break;
                }
            }
            if (!matchFound)
                return false;
        }
        return true;
    }

    public boolean isEmpty() {
        return members.isEmpty();
    }

    /**
     * Returns true if both locations share a base and the first path starts with the second
     */
    private static boolean aliasesWithin(AccessPathRef loc1, AccessPathRef loc2) {
        // Members whose path is a prefix of loc's, including equal paths, count as aliasing.
        return loc1.base.equals(loc2.base) && loc1.path.isProperPrefixOf(loc2.path);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AliasSet) {
            AliasSet gr = (AliasSet) o;
            return members.equals(gr.members);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }

    @Override
    public String toString() {
        return members.toString();
    }
}
