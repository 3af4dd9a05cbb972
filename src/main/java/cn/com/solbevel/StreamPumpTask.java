package cn.com.solbevel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Task that monitors the output of a print stream via its
 * underlying piped input stream and relays that output to
 * the logging subsystem, one line at a time.
 */
class StreamPumpTask implements Runnable {
	/** the stream whose output is relayed */
	final LoggingPrintStream stream;

	/** Constructs specified task instance */
	StreamPumpTask(LoggingPrintStream s) {
		stream = s;
	}

	@Override
	public void run() {
		// Bytes are decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream.pipeIn));
		String line;
		try {
			while (true) {
				line = reader.readLine();
				// End of stream comes once the write side is closed; the thread then ends.
				if (line == null) {
					return;
				}
				// Line terminators are stripped, and each line becomes one log record.
				stream.logger.log(stream.level, stream.prefix + line);
			}
		} catch (IOException e) {
			// A closed pipe keeps the thread sleeping; any other error ends it
			while (true) {
				String msg = e.getMessage();
				if (!"Write end dead".equals(msg) && !"Pipe broken".equals(msg)) {
					ProjectLogger.fine("Exception while monitoring stream", e);  //NON-NLS
					return;
				}
				try {
					// Only an interrupt ends this wait, through InterruptedError.
					Thread.sleep(10);
				} catch (InterruptedException ie) {
					throw new InterruptedError(ie);
				}
			}
		}
	}
}
