/*
 * Runnable that keeps redrawing the prompt over the console line until stopped, hiding what the
 * user types.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

final class PasswordEraser implements Runnable {
	/**
	 * Volatile so that stop(), called from the reading thread, ends the loop.
	 */
	private volatile boolean running;
	final ConsolePasswordReader reader;
	
	PasswordEraser(ConsolePasswordReader reader) {
		this.reader = reader;
		this.running = true;
	}
	
	public void stop() {
		running = false;
	}

	public void run() {
		StringBuffer sb = new StringBuffer();
		// Note the carriage return.
		sb.append("\r" + reader.prompt);

		final int count = 5;
		for (int i = 0; i < count; i++) {
			sb.append(' ');
		}

		for (int i = 0; i < count; i++) {
			sb.append('\b');
		}

		// The carriage return rewinds to the line start, the prompt is reprinted, five spaces
		// blank typed characters and five backspaces return the cursor.
		final String promptAndSpaces = sb.toString();

		while (running) {
			reader.output.print(promptAndSpaces);
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				ProjectLogger.fine("InterruptedException", e);
			}
		}
	}
}
