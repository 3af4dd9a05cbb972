/*
 * Pairs a static field's descriptor, which goes to the base class, with the rule that forces the
 * field global and that getRule returns.
 */
package cn.com.solbevel;

/**
 * View of a static field that a rule makes global, as SingletonDescriptor is for a type.
 */
public class ForcedGlobalFieldMeta extends StaticFieldDescriptor {
    private final AbstractRule rule;

    public ForcedGlobalFieldMeta(FieldMeta field, AbstractRule rule) {
        super(field);
        this.rule = rule;
    }

    public AbstractRule getRule() {
        return rule;
    }
}
