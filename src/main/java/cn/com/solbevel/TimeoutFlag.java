/*
 * Lets a long run poll for a timeout without a timer thread. Its only state is one start
 * timestamp, where -1 means stopped.
 */
package cn.com.solbevel;

/**
 * A time budget, in seconds, for one run: start begins the clock, isFired tells whether the budget
 * has run out since, and startWithFlag stops the clock, so the flag no longer fires.
 */
public class TimeoutFlag {
    /**
     * Converted once from seconds, so a budget of 0 fires on the first check after start.
     */
    private final long budgetMillis;
    private volatile long startedAt = -1;

    public TimeoutFlag(long budgetSeconds) {
        this.budgetMillis = budgetSeconds * 1000L;
    }

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    /**
     * Stops the clock. finished tells the end of the whole run (true) from the end of one step of
     * it (false); either way the next step starts the clock again with start.
     */
    public void startWithFlag(boolean finished) {
        startedAt = -1;
    }

    public boolean isFired() {
        long started = startedAt;
        // startedAt is read once, so a concurrent stop cannot change it between the two checks. A
        // flag that is stopped or never started gives false.
        return started >= 0 && System.currentTimeMillis() - started >= budgetMillis;
    }
}
