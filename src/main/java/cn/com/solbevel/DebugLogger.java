/*
 * A logger base whose log, logIn and reset methods do nothing until a subclass overrides them.
 * logIn also takes an AnsiColor.
 */
package cn.com.solbevel;

/**
 * Every method here is an empty hook that subclasses may override.
 */
public class DebugLogger {
    public void log(String s) {
    }

    public void logIn(String s, AnsiColor color) {
    }

    /**
     * Final, so every subclass registers the same way, by handing itself to DebugFlag.flushLogger.
     */
    public final void register() {
        DebugFlag.flushLogger(this);
    }

    protected void reset() {
    }
}
