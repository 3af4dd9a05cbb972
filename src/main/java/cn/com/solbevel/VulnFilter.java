/*
 * Runs the beforeFilter hook, stops if shouldSkip says so, and otherwise removes from the given
 * set, in place, every finding that matches accepts.
 */
package cn.com.solbevel;

import java.util.Set;

public abstract class VulnFilter
        implements IssueFilter {
    @Override
    public final void filter(Set<IdentifiedSymbol> vulns, AnalysisEngine vp) {
        this.beforeFilter(vp);
        if (this.shouldSkip()) {
            return;
        }
        vulns.removeIf(this::matches);
    }

    protected void beforeFilter(AnalysisEngine vp) {
    }

    protected boolean shouldSkip() {
        return false;
    }

    protected abstract boolean matches(IdentifiedSymbol vuln);
}
