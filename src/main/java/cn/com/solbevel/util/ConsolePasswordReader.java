package cn.com.solbevel.util;

import cn.com.solbevel.ProjectLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public class ConsolePasswordReader {
	private final InputStream input;
	final PrintStream output;
	final String prompt;
	
	public ConsolePasswordReader(String prompt, InputStream input, PrintStream output) {
		this.prompt = prompt;
		this.input = input;
		this.output = output;
		// The limit matches the 80 backspaces printed after reading.
		assert prompt.length() < 80;
	}
	
	/** Prompts for a password on the console. The user's input is not echoed.
	 *  This is a blocking call that will not return until the user has fully
	 *  entered the password and pressed Return/Enter. */
	public String readPassword() throws IOException {
		BufferedReader input = new BufferedReader(new InputStreamReader(this.input));

		// The prompt is redrawn repeatedly while the user types, blanking the echoed characters.
		PasswordEraser eraser = new PasswordEraser(this);
		Thread eraserThread = new Thread(eraser, "ConsolePasswordReader Eraser");
		eraserThread.start();

		try {
			return input.readLine();
		} finally {
			// Stop and join before printing the backspaces, so no redraw lands after them.
			eraser.stop();
			try {
				eraserThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				ProjectLogger.fine("InterruptedException", e);
			}

			// Moves the cursor back over the prompt line; this is why prompts must be shorter than
			// 80 characters.
			for (int i = 0; i < 80; i++) {
				output.print('\b');
			}
		}
	}
	
}
