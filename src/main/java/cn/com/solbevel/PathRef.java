package cn.com.solbevel;

import java.util.LinkedList;

/**
 * Reference to an access path
 *
 */
final class PathRef extends EngineResolvableRef {

    private final LinkedList<PathElement> path;

    private final int depth;


    /**
     * Keeps the element list and split index; resolvePath rebuilds through ElementPath.of on every
     * call.
     */
    PathRef(ElementPath path) {
        this.path = path.getElements();
        this.depth = path.getSplitIndex();
    }

    public ElementPath resolvePath(AnalysisEngine context) {
        return ElementPath.of(path, depth);
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return resolvePath(context);
    }
}
