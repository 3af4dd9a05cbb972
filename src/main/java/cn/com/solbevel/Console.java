package cn.com.solbevel;

import java.io.PrintStream;

/**
 * 程序控制台
 */
public class Console {
  /**
   * 标准输出流
   */
  public static final PrintStream STDOUT = System.out;
  /**
   * 标准错误流
   */
  public static final PrintStream STDERR = System.err;
}
