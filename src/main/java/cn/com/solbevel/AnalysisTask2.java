package cn.com.solbevel;

/**
 * A named step run on each function. The name is also its toString, which the error logs use.
 */
public abstract class AnalysisTask2 {
    public final String name;

    public AnalysisTask2(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public abstract TaskType getKind();

    public abstract boolean isApplicable(FunctionDescriptor function);

    public abstract void apply(AnalysisSink sink, FunctionDescriptor function, AnalysisTask2 task);
    
    public abstract void finish();
}
