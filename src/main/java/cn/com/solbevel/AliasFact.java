/*
 * Holds one fact propagated through the alias graph: a root location reached by following a path
 * of edge labels, plus the union of the conditions on the edges taken. transition builds a longer
 * fact for each edge and gives up once the path exceeds the active limits. Equality ignores
 * conditions, so a node keeps one fact per root and path.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AliasFact {
    private final Location root;
    final ElementPath path;
    /**
     * Not part of equals or hashCode, so two facts that differ only here are one key in
     * AliasNode's map.
     */
    private final PersistentSet<AliasOperation> conditions;

    public AliasFact(Location root) {
        this.root = root;
        this.path = ElementPath.EMPTY;
        this.conditions = PersistentSet.empty();
    }

    private AliasFact(Location root, ElementPath path,
                      PersistentSet<AliasOperation> conditions) {
        this.root = root;
        this.path = path;
        this.conditions = conditions;
    }

    @NotNull
    public AccessPathRef extend(ElementPath pf) {
        return new AccessPathRef(root, path.append(pf));
    }

    @NotNull
    public PersistentSet<AliasOperation> getConditions() {
        return conditions;
    }

    @Nullable
    public AliasFact transition(AliasGraphEdge edge, AccessPathLimits level) {
        ElementPath newPath = path.append(edge.getLabel());
        if (!AliasAnalyzer.isTrackable(newPath, level)) {
            return null;
        }

        PersistentSet<AliasOperation> newConditions = conditions.plusAll(edge.getConditions());

        return new AliasFact(root, newPath, newConditions);
    }

    public int compareConditions(@NotNull AliasFact other) {
        return conditions.compareWith(other.conditions);
    }

    @Override
    public int hashCode() {
        return root.hashCode() ^ path.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof AliasFact)) return false;
        AliasFact i = (AliasFact) obj;
        return root.equals(i.root) && path.equals(i.path);
    }

    @Override
    public String toString() {
        return root.toString() + '.' + path.toString();
    }
}
