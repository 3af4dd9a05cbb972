/*
 * Task bound to one binding region. Each result is transformed by the subclass, extended by the
 * region's element path when that path is not EMPTY, and then refined to the region. The from, to
 * and mode accessors read the region's declared type, type and substitution.
 */
package cn.com.solbevel;

import java.util.List;

import cn.com.solbevel.util.CompareUtils;

public abstract class ValueMethodAction extends PropagationTask {
    private final TypedBinding region;
    final ConstantPropagator owner;

    protected ValueMethodAction(ConstantPropagator owner, TypedBinding region) {
        this.owner = owner;
        this.region = region;
    }

    public final AccessPathRef getFrom() {
        return region.getDeclaredType();
    }

    public final ElementPath getMode() {
        return region.getSubstitution();
    }

    public final AccessPathRef getTo() {
        return region.getType();
    }

    public final TypedBinding getRegion() {
        return region;
    }

    // Refine the node to the available region.
    public PathChainNode refine(PathChainNode n) {
        // Non-generic regions, and generic ones that resolve to a GlobalValueSource or to an
        // irrelevant location, return the node unchanged; only a relevant aliased location gets a
        // propagator node.
        if (!region.isGeneric()) return n;
        AliasedLoc rel = (AliasedLoc) CompareUtils.resolveBinding(region);
        if (rel instanceof GlobalValueSource) return n;
        if (rel.isRelevant()) {
            return owner.engine.createPropagator(n, rel, getRefType());
        } else return n;
    }

    @Override
    protected List<PathChainNode> combineResults(List<PathChainNode> results) {
        ElementPath edge = getMode();
        ValueTransform wrapper = new ValueTransform(this, edge);
        return wrapper.transformAll(results);
    }

    protected abstract AbstractSourceLocation getRefType();

    protected abstract PathChainNode transform(PathChainNode n) throws ConflictException ;
}
