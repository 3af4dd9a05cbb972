/*
 * Holds the three inputs that a deferred call-site definition needs: the flowing expression, the
 * receiver kind and the call. It passes the analyzer and the target location to BaseCheckAnalysis,
 * and getProcedure exposes the expression to that base class's callers.
 */
package cn.com.solbevel;

/**
 * Deferred definition made at a call: the value of procedure, an argument or the receiver of
 * classInfo of kind typeDesc, flows into the definition at location.
 */
abstract class AbstractCodeNode extends BaseCheckAnalysis {
    protected final Expression procedure;
    protected final ReceiverKind typeDesc;
    final FunctionCall classInfo;

    protected AbstractCodeNode(FunctionTaintAnalyzer cb, Expression procedure, ReceiverKind typeDesc,
                               FunctionCall classInfo, ElementPath location) {
        super(cb, location);
        this.procedure = procedure;
        this.typeDesc = typeDesc;
        this.classInfo = classInfo;
    }

    @Override
    public Expression getProcedure() {
        return procedure;
    }
}
