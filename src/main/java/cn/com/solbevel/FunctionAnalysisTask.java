/*
 * Declares a per-function analysis step: a TaskType kind, a test of which functions it applies to,
 * the work done on one function with an AnalysisSink, and a finish hook. The only thing stored
 * here is the name, which is fixed at construction.
 */
package cn.com.solbevel;

/**
 * A named step run on each function. The name is also its toString, which the error logs use.
 */
public abstract class FunctionAnalysisTask {
    public final String name;

    public FunctionAnalysisTask(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public abstract TaskType getKind();

    public abstract boolean isApplicable(FunctionDescriptor function);

    public abstract void apply(AnalysisSink sink, FunctionDescriptor function, FunctionAnalysisTask task);
    
    public abstract void finish();
}
