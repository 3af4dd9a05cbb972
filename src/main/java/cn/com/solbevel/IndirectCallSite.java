/*
 * Adds a dispatch kind to a VirtualCallEdge, and getKind returns the enum name of that kind. The
 * second constructor builds through the first and then sets the candidate's position within its
 * family.
 */
package cn.com.solbevel;

/**
 * A target a call reaches indirectly, one of a family of candidates: through a function pointer,
 * a spawned thread or an IDL dispatch.
 */
public class IndirectCallSite extends VirtualCallEdge {
    private final DispatchKind dispatch;

    public IndirectCallSite(FunctionCall callSite, FunctionDescriptor target, int familySize, IssueType confidence, DispatchKind dispatch) {
        super(callSite, target, familySize, confidence);
        this.dispatch = dispatch;
    }

    public IndirectCallSite(FunctionCall callSite, FunctionDescriptor target, int familyIndex, int familySize, IssueType confidence, DispatchKind dispatch) {
        this(callSite, target, familySize, confidence, dispatch);
        setFamilyIndex(familyIndex);
    }

    @Override
    public String getKind() {
        return this.dispatch.name();
    }
}
