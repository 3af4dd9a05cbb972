/*
 * Records a call graph edge for a late-bound call and keeps that kind when the edge is retargeted.
 */
package cn.com.solbevel;

/**
 * A call edge to one of the functions that a call names without resolving it (a late-bound call).
 */
public class LateBoundCallEdge extends CallEdge {

    public LateBoundCallEdge(FunctionDescriptor caller, FunctionDescriptor callee) {
        super(caller, callee);
    }

    @Override
    public Edge withCallee(FunctionDescriptor callee) {
        // Builds a new edge of this same class with the caller kept, so a retargeted edge does not
        // become a plain CallEdge.
        return new LateBoundCallEdge(getCaller(), callee);
    }
}
