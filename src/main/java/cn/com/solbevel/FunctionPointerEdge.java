/*
 * Adds nothing to IndirectCallSite; the constructor passes all five values straight to it, so the
 * behaviour lives there.
 */
package cn.com.solbevel;

/**
 * A target a call through a function pointer may reach, one of the functions whose type matches.
 */
public class FunctionPointerEdge extends IndirectCallSite {

    public FunctionPointerEdge(FunctionCall callSite, FunctionDescriptor target, int familySize, IssueType confidence, DispatchKind dispatch) {
        super(callSite, target, familySize, confidence, dispatch);
    }
}
