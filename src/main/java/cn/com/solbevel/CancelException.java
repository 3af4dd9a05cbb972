/*
 * Unchecked exception that carries no message, cause or data.
 */
package cn.com.solbevel;

public final class CancelException extends RuntimeException {
    public CancelException() {
    }
}
