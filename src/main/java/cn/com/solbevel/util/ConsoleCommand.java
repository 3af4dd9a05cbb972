/*
 * Base for commands whose execute receives stdout directly as a PrintStream, for
 * CommandRunner.run.
 */
package cn.com.solbevel.util;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class ConsoleCommand extends CommandRunner {
	public abstract void execute(PrintStream out, InputStream in, PrintWriter err, String[] args);
}
