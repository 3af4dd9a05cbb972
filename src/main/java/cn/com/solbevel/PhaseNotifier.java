/*
 * Calls every registered listener, in the order it was added, for each phase passed in. A listener
 * added twice is called twice.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public final class PhaseNotifier {
    private final List<RuleSetListener> listeners = new ArrayList<>();

    public void notifyPhase(RuleSetListener listener) {
        this.listeners.add(listener);
    }

    public void notifyListeners(ScanEvent phase) {
        for (RuleSetListener l : this.listeners) {
            l.onPhase(phase);
        }
    }
}
