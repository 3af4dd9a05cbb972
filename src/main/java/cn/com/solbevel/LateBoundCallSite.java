/*
 * Models one candidate of a name-only call as a virtual call edge whose cost depends only on the
 * number of candidates.
 */
package cn.com.solbevel;

/**
 * A target of a call that names its target only: one of the functions of that name, language and
 * arity, each as likely as the others.
 */
public class LateBoundCallSite extends VirtualCallEdge {

    public LateBoundCallSite(NamedNode callSite, FunctionDescriptor target, int familySize) {
        // For example, a family of three same-name functions gives each edge the cost from
        // VirtualCallCost.create(3).
        super(callSite, target, familySize, VirtualCallCost.create(familySize));
    }
}
