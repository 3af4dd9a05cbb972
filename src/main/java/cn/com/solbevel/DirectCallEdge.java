/*
 * Resolution target for a call site bound to one known function. fastjson serializes only target
 * and callSite and can rebuild the object through the no-argument constructor and setters.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

@JSONType(includes = {"target", "callSite"})
public final class DirectCallEdge implements ResolutionTarget {
    private FunctionCall callSite;
    private FunctionDescriptor target;

    public DirectCallEdge() {

    }

    public void setCallSite(FunctionCall callSite) {
        this.callSite = callSite;
    }

    public void setTarget(FunctionDescriptor target) {
        this.target = target;
    }

    public DirectCallEdge(FunctionCall callSite, FunctionDescriptor target) {
        this.callSite = callSite;
        this.target = target;
    }

    @Override
    public FunctionCall getContext() {
        return callSite;
    }

    @Override
    public FunctionDescriptor getMethod() {
        return target;
    }

    @Override
    public String getKind() {
        return "direct";
    }

    // Returns the first matching CallEdge found. When none matches, the CallEdge returned is new
    // and not yet added to any function.
    @Override
    public Edge getLink() {
        // search the caller's existing edges for a call edge to the target
        FunctionDescriptor invoker = callSite.getRoot().resolveFunMeta();
        for (Edge edge : invoker.getInEdges()) {
            if (edge instanceof CallEdge && edge.getCallee().equals(target)) {
                return edge;
            }
        }
        return new CallEdge(invoker, target);
    }

    @Override
    public ValueHolderNode getScope() {
        return null;
    }

    @Override
    @Marker2
    public int getStartIndex() {
        return 1;
    }

    @Override
    @Marker2
    public int getEndIndex() {
        return 0;
    }

    @Override
    public boolean isEntry() {
        return true;
    }

    @Override
    public IssueType getPriority() {
        return IssueType.EXACT;
    }

}
