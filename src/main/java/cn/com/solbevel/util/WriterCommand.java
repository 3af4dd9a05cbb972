/*
 * Base for commands whose execute receives stdout wrapped in a PrintWriter that CommandRunner.run
 * flushes.
 */
package cn.com.solbevel.util;

import java.io.InputStream;
import java.io.PrintWriter;

public abstract class WriterCommand extends CommandRunner {
	public abstract void execute(PrintWriter out, InputStream in, PrintWriter err, String[] args);
}
