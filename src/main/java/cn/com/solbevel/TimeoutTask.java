/*
 * TimerTask that forwards a timer firing to its TimeoutListener and drops the listener on cancel,
 * so a later run does nothing.
 */
package cn.com.solbevel;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    private TimeoutListener listener;

    public TimeoutTask(TimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            if (this.listener != null)
                this.listener.onTimeout();
        } catch (Throwable t) {
            ProjectLogger.fine("Unexpected exception in timer task", t);
        }
    }

    @Override
    public boolean cancel() {
        // Clearing the listener first means a run that starts after cancel skips the callback.
        this.listener = null;
        return super.cancel();
    }
}
