/*
 * Records the first argument value of each call named Read whose owner implements the SerialPort
 * type name. A call with no resolvable function, name, owner or argument is skipped, and the
 * finder reads the results through getReads.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class SerialPortReadVisitor extends DefaultNodeVisitor<Object, Object> {

    private List<ResolvedType> reads = new ArrayList<>();

    public List<ResolvedType> getReads() {
        return reads;
    }

    public SerialPortReadVisitor(SerialPortReadFinder superClass) {
        this.superClass = superClass;
    }

    final SerialPortReadFinder superClass;


    private void checkRead(FunctionCall functionCall) {
        FunctionDescriptor function = functionCall.resolveFunction();

        if (function == null) {
            return;
        }

        String methodName = function.getName();

        if (methodName == null) {
            return;
        }

        if (!"Read".equals(methodName)) {
            return;
        }

        TypeMeta object = function.getOwner();

        if (object == null) {
            return;
        }

        if (!SerialPortReadFinder.implementsType(object, "System.IO.Ports.SerialPort")) {
            return;
        }

        // The finder supplies the resolved argument values; an empty list means nothing could be
        // resolved for this call.
        List<ResolvedType> data = superClass.getArgValues(functionCall);

        if (data.isEmpty()) {
            return;
        }

        // Only the first argument is recorded; any further arguments are ignored.
        ResolvedType type = data.get(0);

        if (type == null) {
            return;
        }

        this.reads.add(type);

    }

    @Override
    public Object visit(FunctionCall expression, Object arg) {
        checkRead(expression);
        super.accept(expression, arg);
        return null;
    }

}
