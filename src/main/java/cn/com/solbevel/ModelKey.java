/*
 * Typed name-and-phase handle for one ProgramModel map; with no equals override, keys match by
 * identity, so mkKey hands out one per name.
 */
package cn.com.solbevel;

public final class ModelKey<K, T> {
    private final String name;
    private final AnalysisPhase phase;

    ModelKey(String it, AnalysisPhase phase) {
        this.name = it;
        this.phase = phase;
    }

    public String getName() {
        return this.name;
    }

    AnalysisPhase getPhase() {
        return this.phase;
    }
}
