/*
 * Values that ControlFlowAnalyzer.processNode maps to which functions get traces.
 */
package cn.com.solbevel;

enum PathTrackingMode {
    ALL, NOJSP, NONE
}
