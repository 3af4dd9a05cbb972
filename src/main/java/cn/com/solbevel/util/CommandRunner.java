/*
 * Runs a console or writer command against the process streams and turns a thrown ExitException
 * into the process exit status, after first flushing the wrapped writers.
 */
package cn.com.solbevel.util;

import java.io.PrintWriter;

public abstract class CommandRunner {
	CommandRunner() {}
	
	public static void run(ConsoleCommand command, String[] args) {
		int exitCode = 0;
		PrintWriter err = new PrintWriter(System.err);
		try {
			command.execute(System.out, System.in, err, args);
		} catch (ExitException e) {
			exitCode = e.exitCode;
		} finally {
			// Any other exception still propagates, but only after the buffered error text has
			// been flushed.
			err.flush();
		}
		// A zero code, from a normal return or from exitException(), lets run return instead of
		// ending the JVM.
		if (exitCode != 0) {
			System.exit(exitCode);
		}
	}
	
	public static void run(WriterCommand command, String[] args) {
		int exitCode = 0;
		PrintWriter err = new PrintWriter(System.err);
		PrintWriter out = new PrintWriter(System.out);
		try {
			command.execute(out, System.in, err, args);
		} catch (ExitException e) {
			exitCode = e.exitCode;
		} finally {
			err.flush();
			out.flush();
		}
		if (exitCode != 0) {
			System.exit(exitCode);
		}
	}
	
	public static ExitException exitException(int exitCode) {
		return new ExitException(exitCode);
	}
	
	public static ExitException exitException() {
		return new ExitException(0);
	}

}
