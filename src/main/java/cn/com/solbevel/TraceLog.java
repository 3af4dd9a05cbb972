/*
 * Writes an indented trace of one function's taint analysis to a FlowReporter. Callers pair enter
 * and leave around each function, so nested analyses indent two spaces per level. The indent is
 * plain per-instance state with no locking.
 */
package cn.com.solbevel;

import java.util.function.Supplier;

/**
 * The trace of one function's taint analysis. Messages go to the reporter only while it is
 * enabled; the Supplier forms build the message only then. Lines between enter and leave are
 * indented under the function.
 */
public class TraceLog {
    private final FlowReporter reporter;
    private String indent = "";

    public TraceLog(FlowReporter reporter) {
        this.reporter = reporter;
    }

    public boolean isEnabled() {
        // A null reporter counts as disabled, so every log call then does nothing.
        return reporter != null && reporter.isEnabled();
    }

    public void log(String message) {
        if (isEnabled()) {
            reporter.report(indent + message);
        }
    }

    public void log(Supplier<String> message) {
        if (isEnabled()) {
            reporter.report(indent + message.get());
        }
    }

    public void enter(FunctionDescriptor function) {
        log("enter " + function.getName());
        // The enter line itself is written at the outer level; only the lines after it are
        // indented.
        indent = indent + "  ";
    }

    public void leave(FunctionDescriptor function, TaintProfile profile, int depth, int visits) {
        // Two spaces are removed before logging, so the leave line lines up with its enter. Extra
        // leave calls stop at no indent instead of failing.
        indent = indent.length() >= 2 ? indent.substring(2) : "";
        // The lambda runs only when the reporter is enabled, so getIssueCount is not called while
        // tracing is off.
        log(() -> "leave " + function.getName() + " after " + visits + " visit(s), depth " + depth + ": "
                + (profile == null ? "no profile" : profile.getIssueCount() + " issue(s)"));
    }

    public void addTaintedGlobal(ClassDescriptor global) {
        log(() -> "tainted global " + global);
    }
}
