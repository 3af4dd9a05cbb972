/*
 * Base for analysis tasks: each holds an AnalysisEngine, taken from AnalysisEngine.getInstance()
 * unless one is passed in, and subclasses supply execute, reset and the label, description and
 * title text.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 分析任务
 */
public abstract class AnalysisTask {
  protected final AnalysisEngine context;
  /**
   * A compile-time true constant, so QueueAnalysisTask always sizes its pool from ThreadPools.
   */
  public static final boolean assertionsEnabled = true;

  /**
   * 构造函数
   */
  protected AnalysisTask() {
    this.context = AnalysisEngine.getInstance();
  }

  /**
   * 构造函数
   */
  protected AnalysisTask(AnalysisEngine context) {
    this.context = context;
  }

  public abstract void execute();

  @NotNull
  public abstract String getLabel();

  @NotNull
  protected abstract String getDescription();

  @NotNull
  public abstract String getTitle();

  public abstract void reset();
}
