/*
 * Unchecked exception carrying the status that CommandRunner.run passes to System.exit when it is
 * nonzero.
 */
package cn.com.solbevel.util;

public final class ExitException extends RuntimeException {
	public final int exitCode;
	
	public ExitException(int exitCode) {
		this.exitCode = exitCode;
	}
}
