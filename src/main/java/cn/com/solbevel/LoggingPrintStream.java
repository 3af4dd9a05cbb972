package cn.com.solbevel;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Specialized PrintStream implementation that logs recorded
 * data with a given logger mechanism.
 * <p>
 * Consumption from the underlying piped input stream is done
 * with a dedicated monitor thread created internally.
 */
public class LoggingPrintStream extends PrintStream {

	/** reads what is written to this print stream */
	final PipedInputStream pipeIn;

	/** where output is logged */
	final Logger logger;

	/** level of the logging messages */
	final Level level;

	/** prefix for all log messages */
	final String prefix;

	/** dedicated monitor thread */
	private final Thread monitorThread;

	/**
	 * Constructor.
	 *
	 * @param _logger the target logger
	 * @param _level the level that output is logged at
	 * @param _prefix the prefix for log messages.
	 * @throws IOException from creating pipes
	 */
	public LoggingPrintStream(Logger _logger, Level _level, String _prefix) throws IOException {
		// The pipe cannot be connected before super returns, so it is connected through the
		// inherited out field.
		super(new PipedOutputStream());
		((PipedOutputStream) this.out).connect(pipeIn = new PipedInputStream());
		this.logger = _logger;
		this.level = _level;
		this.prefix = _prefix;
		// The thread starts last, after logger, level and prefix are set, because the task reads
		// them.
		this.monitorThread = new Thread(new StreamPumpTask(this), "Stream Monitor " + prefix);
		// Daemon, so the monitor never keeps the JVM from exiting.
		monitorThread.setDaemon(true);
		monitorThread.start();
	}

	/**
	 * Allows waiting for monitor thread completion.
	 *
	 * @param timeout maximum number of milliseconds to wait for the thread to complete.
	 */
	public void awaitMonitor(long timeout) {
		// A timeout of 0 waits without limit. Interruption is rethrown unchecked as
		// InterruptedError.
		if (monitorThread.isAlive()) {
			try {
				monitorThread.join(timeout);
			} catch (InterruptedException e) {
				throw new InterruptedError(e);
			}
		}
	}
}
