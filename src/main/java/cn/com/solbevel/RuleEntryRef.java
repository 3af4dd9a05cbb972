/*
 * Points to a RuleEntry through its RuleSet and its position in that set's entry list, and resolve
 * hands back whatever resolveEntry finds there; the engine argument is never used, and the
 * constructor's assert checks the round trip.
 */
package cn.com.solbevel;

/**
 * Reference to an object by its index in a sequence.
 *
 */
final class RuleEntryRef extends EngineResolvableRef {
    private final RuleSet holder;

    private final int index;

    /**
     * Stores the entry's position in its rule set; resolveEntry returns whatever entry sits at that
     * index when it is called.
     */
    RuleEntryRef(RuleEntry o) {
        holder = o.getRuleSet();
        index = holder.getEntries().indexOf(o);
        assert resolveEntry(null) == o;
    }

    public RuleEntry resolveEntry(AnalysisEngine engine) {
        return holder.getEntries().get(index);
    }

    @Override
    public Object resolve(AnalysisEngine engine) {
        return resolveEntry(engine);
    }
}
