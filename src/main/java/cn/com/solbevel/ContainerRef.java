/*
 * Stores a compilation unit as its index in the engine's list, so that resolve returns whatever
 * unit sits at that index when it is called.
 */
package cn.com.solbevel;

/**
 * Reference to a compilation unit by its position in the engine's list of units.
 */
final class ContainerRef extends EngineResolvableRef {

    private final int index;

    ContainerRef(CompilationUnit unit, AnalysisEngine context) {
        // indexOf finds the first equal unit and gives -1 when the unit is not in the list. The
        // index stays meaningful only while the list keeps its order.
        index = context.getCompilationUnits().indexOf(unit);
    }

    public int getIndex() {
        return index;
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return context.getCompilationUnits().get(index);
    }
}
