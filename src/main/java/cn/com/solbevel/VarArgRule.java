/*
 * Configures the singleton transfer to write into the call's return value at the empty path. It
 * builds its root from the analysis context's filter and reports the analysed method's own
 * location.
 */
package cn.com.solbevel;

/**
 * What va_arg yields inside a variadic function: the function's own variadic arguments, one
 * VarArgNode root at the return value of the call.
 */
class VarArgRule extends AbstractSingletonTransfer {

    VarArgRule(FunctionTaintAnalyzer analyzer) {
        super(analyzer, new ReceiverRef(ReceiverKind.RETURN, ElementPath.EMPTY), null);
    }

    @Override
    protected RootNode createNode() {
        return new VarArgNode(context.filter);
    }

    @Override
    protected AbstractSourceLocation getRefType() {
        return context.method.getLocation();
    }
}
