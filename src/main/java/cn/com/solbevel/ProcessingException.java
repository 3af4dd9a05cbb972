/*
 * Exception carrying a LogMessage and an optional cause, both handed to CodedException unchanged.
 */
package cn.com.solbevel;

/**
 * 代码分析异常
 */
public class ProcessingException extends CodedException {

  /**
   * 构造函数
   */
  public ProcessingException(final LogMessage message) {

    super(message);
  }

  /**
   * 构造函数
   */
  public ProcessingException(final LogMessage message, final Throwable cause) {
    super(message, cause);
  }

}
