/*
 * Taint trace step for a read that passes all of its data to ValueNode; its kind depends on the
 * read target.
 */
package cn.com.solbevel;

/**
 * Trace step: a variable or field is read.
 */
public class ReadEvent extends ValueNode {

    public ReadEvent(Ref nodes, FunctionDescriptor owner, AbstractSourceLocation location, AbstractSourceLocation defaultLocation, Diff type,
                     Reason<?> reason, PathNode target, TypeMeta metadata) {
        super(nodes, owner, location, defaultLocation, type, reason, target, metadata);
    }

    @Override
    public TaintEventType kind() {
        // A target that is present and not local makes a global read; a missing or local target
        // makes a plain read.
        return target != null && !target.isLocal() ? TaintEventType.READ_GLOBAL : TaintEventType.READ;
    }

    @Override
    public String describe() {
        return targetText();
    }
}
