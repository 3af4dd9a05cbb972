/*
 * Task kind for call sites: one evaluate returns a T for a call, the other takes a T alongside the
 * call.
 */
package cn.com.solbevel;

public abstract class ParamTaskType<T> extends TaskType {
    public abstract T evaluate(AnalysisSink sink, FunctionDescriptor function, FunctionCall call);

    public abstract void evaluate(AnalysisSink sink, FunctionDescriptor function, FunctionCall call, T value);
}
