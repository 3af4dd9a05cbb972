/*
 * Scan phases that PhaseNotifier.notifyListeners hands to its listeners.
 */
package cn.com.solbevel;

public enum ScanEvent {
    PHASE_ZERO_COMPLETE,
    ANALYSIS_SCANNED,
    ANALYSIS_COMPLETE;

}
