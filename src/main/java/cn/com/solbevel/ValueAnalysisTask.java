/*
 * execute only calls getDefaultAnalyzer on the stored function and ignores the return value, so
 * all work happens inside that call. Label and description share one fixed text, and the title is
 * "value".
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the value analysis of one function ahead of its first query, so later lookups find it built.
 */
class ValueAnalysisTask extends AnalysisTask {

    private final FunDecl method;

    ValueAnalysisTask(FunDecl method) {
        this.method = method;
    }

    @Override
    public void execute() {
        method.getDefaultAnalyzer();
    }

    @NotNull
    @Override
    public String getLabel() {
        return "ValueAnalysisTask";
    }

    @NotNull
    @Override
    protected String getDescription() {
        return "ValueAnalysisTask";
    }

    @NotNull
    @Override
    public String getTitle() {
        return "value";
    }

    /** The analysis stays with its function, which drops it when the function changes. */
    @Override
    public void reset() {
    }
}
