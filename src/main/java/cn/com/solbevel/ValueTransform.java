/*
 * Applies a value action to one node: first the action's own transform, then composition with the
 * element path, then the action's refinement.
 */
package cn.com.solbevel;

class ValueTransform extends NodeTransformer {
    private final ElementPath mode;
    final ValueMethodAction action;

    ValueTransform(ValueMethodAction action, ElementPath mode) {
        this.action = action;
        this.mode = mode;
    }

    @Override
    public PathChainNode transform(PathChainNode n) throws ConflictException {
        PathChainNode nr = action.transform(n);
        // The check is by identity, so only the shared EMPTY instance skips composition.
        if (mode != ElementPath.EMPTY) {
            nr = new ComposeNode(action.owner.engine, nr, mode.toPath());
        }
        return action.refine(nr);
    }
}
