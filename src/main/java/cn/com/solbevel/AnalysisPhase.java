/*
 * Stages of the analysis; ModelKey ties each key to one phase, and ProgramModel.expire uses it to
 * drop that phase's stored data.
 */
package cn.com.solbevel;

public enum AnalysisPhase {
    NST_TRANSFORM,
    PHASE_ZERO,
    CONFIG_ANALYSIS,
    CONTENT_ANALYSIS,
    SEMANTIC_ANALYSIS,
    STRUCTURAL_ANALYSIS,
    TRACER_ANALYSIS,
    NULL_PTR_ANALYSIS,
    CONTROL_FLOW_ANALYSIS,
    BUFFER_ANALYSIS,
    TAINT_ANALYSIS_VISITS,
    ISSUE_CALCULATION,
    FINDBUGS_ANALYSIS,
    PHASE_ONE,
    PHASE_FOUR,
    FOREVER
}
