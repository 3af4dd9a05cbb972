/*
 * Pairs an enabled test with a sink for trace messages.
 */
package cn.com.solbevel;

/**
 * Where a TraceLog writes the trace of the taint analysis. LOGGER writes to the engine log at
 * debug level, and is enabled while that level is.
 */
public interface FlowReporter {
    FlowReporter LOGGER = new FlowReporter() {
        @Override
        public boolean isEnabled() {
            // The level is read on each call, so a change to it takes effect at once.
            return LoggerHolder.getLogger().isDebugEnabled();
        }

        @Override
        public void report(String message) {
            LoggerHolder.getLogger().debug(message);
        }
    };

    boolean isEnabled();

    void report(String message);
}
