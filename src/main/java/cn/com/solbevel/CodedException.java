/*
 * Runtime exception whose text comes from a LogMessage rather than a stored string; the LogMessage
 * can be swapped after construction through setError, and asMessage returns it as is.
 */
package cn.com.solbevel;

public class CodedException extends RuntimeException implements HasMessage {

  private static final long serialVersionUID = 1L;

  protected Throwable cause;

  protected LogMessage error;

  public CodedException(LogMessage error) {
    this.error = error;
  }

  public CodedException(LogMessage error, Throwable cause) {
    this.cause = cause;
    this.error = error;
  }

  @Override
  public Throwable getCause() {
    return cause;
  }

  @Override
  public String getLocalizedMessage() {
    // Without a LogMessage the message is an empty string, never null.
    if (this.error == null) {
      return "";
    }
    return this.error.getMessage();
  }

  @Override
  public String getMessage() {
    return getLocalizedMessage();
  }

  public void setError(LogMessage error) {
    this.error = error;
  }

  @Override
  public LogMessage asMessage() {
    return this.error;
  }

}
