package cn.com.solbevel;

/**
 * Reference to an object with a known name.
 *
 */
final class NameRef extends EngineResolvableRef {
    private final String name;

    /**
     * Stores only the rule id; resolveRule looks the rule up again through RuleLoader on every call.
     */
    NameRef(LoadedRule r) {
        name = r.getId();
        assert (resolveRule(null) == r) : r.getId();
    }

    public LoadedRule resolveRule(AnalysisEngine context) {
        return RuleLoader.getRule(name);
    }

    public String getName() {
        return name;
    }

    @Override
    public Object resolve(AnalysisEngine context) {
        return resolveRule(context);
    }
}
