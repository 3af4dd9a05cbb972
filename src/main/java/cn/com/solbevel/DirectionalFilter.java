/*
 * Node transformer bound to an ElementPath direction. When the direction is the ElementPath.EMPTY
 * instance, both entry points skip the transformation and pass nodes through untouched. Both
 * methods are final, so subclasses can't change this bypass.
 */
package cn.com.solbevel;

import java.util.List;

abstract class DirectionalFilter extends NodeTransformer {
    protected final ElementPath direction;

    public DirectionalFilter(ElementPath direction) {
        this.direction = direction;
    }

    @Override
    public final List<PathChainNode> transformAll(List<PathChainNode> matches) {
        // Compared with ==, so only that exact EMPTY instance triggers the pass-through, not an
        // equal path object.
        return this.direction == ElementPath.EMPTY ? matches : super.transformAll(matches);
    }

    @Override
    public final void transformInto(List<PathChainNode> transformed, List<PathChainNode> untransformed) {
        if (this.direction == ElementPath.EMPTY) {
            // With no direction, every node is treated as untransformed and appended to the output
            // list unchanged.
            untransformed.addAll(transformed);
        } else {
            super.transformInto(transformed, untransformed);
        }

    }
}
