/*
 * Receives analysis results: functions marked non-returning, and functions marked for control-flow
 * processing.
 */
package cn.com.solbevel;

public interface AnalysisSink {
    void markNonReturning(FunctionDescriptor function);

    void markControlFlow(FunctionDescriptor function);
}
