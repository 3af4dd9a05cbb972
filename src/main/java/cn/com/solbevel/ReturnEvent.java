/*
 * Taint trace step for a return; the returned value goes to ValueNode as its target, so the kind
 * is always RETURN.
 */
package cn.com.solbevel;

/**
 * Trace step: a value is returned from its function.
 */
public class ReturnEvent extends ValueNode {

    public ReturnEvent(Ref<Statement> sources, PathNode returnValue, FunctionDescriptor owner, AbstractSourceLocation location,
                       AbstractSourceLocation defaultLocation, Diff type, Reason<?> reason, TypeMeta metadata) {
        super(sources, owner, location, defaultLocation, type, reason, returnValue, metadata);
    }

    @Override
    public TaintEventType kind() {
        return TaintEventType.RETURN;
    }

    @Override
    public String describe() {
        // A return with no value prints only the word, and one with a value adds the target's
        // text.
        return target == null ? "return" : "return " + targetText();
    }
}
