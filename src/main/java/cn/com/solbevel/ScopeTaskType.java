/*
 * Task kind whose apply works on one function together with its Graph.
 */
package cn.com.solbevel;

public abstract class ScopeTaskType extends TaskType {
    public abstract void apply(AnalysisSink sink, FunctionDescriptor function, Graph graph);
}
