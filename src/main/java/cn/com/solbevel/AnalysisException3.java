/*
 * Checked exception for analysis-level failures; its four constructors pass an optional message
 * and an optional root cause straight to Exception and add no state of their own.
 */
package cn.com.solbevel;

/**
 * 分析级别异常
 */
public class AnalysisException3 extends Exception {

  /**
   * 构造函数
   */
  public AnalysisException3() {
  }

  /**
   * 构造函数
   */
  public AnalysisException3(final String message) {

    super(message);
  }

  /**
   * 构造函数
   */
  public AnalysisException3(final Throwable rootException) {

    super(rootException);
  }

  /**
   * 构造函数
   */
  public AnalysisException3(final String message, final Throwable rootException) {

    super(message, rootException);
  }
}
