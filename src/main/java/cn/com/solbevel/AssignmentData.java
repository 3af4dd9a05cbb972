/*
 * Holds an assignment's operator and its target, a ResolvedType, on top of the shared
 * AstAttributes fields. Both stay null until set.
 */
package cn.com.solbevel;

public class AssignmentData extends AstAttributes {
    private Operator assignOp;
    private ResolvedType assignTarget;

    public Operator getAssignOp() {
        return assignOp;
    }

    public void setAssignOp(Operator assignOp) {
        this.assignOp = assignOp;
    }

    public ResolvedType getAssignTarget() {
        return assignTarget;
    }

    public void setAssignTarget(ResolvedType assignTarget) {
        this.assignTarget = assignTarget;
    }
}
