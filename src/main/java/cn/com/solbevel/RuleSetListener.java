/*
 * Callback that PhaseNotifier invokes with each scan phase it is asked to announce.
 */
package cn.com.solbevel;

public interface RuleSetListener {
    void onPhase(ScanEvent event);
}
