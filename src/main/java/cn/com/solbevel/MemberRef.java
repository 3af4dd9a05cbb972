/*
 * Keeps a container reference and an index instead of the function itself. resolve first resolves
 * the container to its CompilationUnit, then takes the instance at that index, so the index must
 * still be in range when resolve runs.
 */
package cn.com.solbevel;

/**
 * Reference to an attached function of a compilation unit: the unit, and the function's index
 * among the unit's instances.
 */
final class MemberRef extends EngineResolvableRef {

    private final ContainerRef container;

    private final int index;

    MemberRef(LazyNodeRef ref, AnalysisEngine context) {
        container = new ContainerRef(ref.getContainer(), context);
        index = ref.getIndex();
    }

    public ContainerRef getContainer() {
        return container;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return ((CompilationUnit) container.resolve(context)).getInstances().get(index);
    }
}
