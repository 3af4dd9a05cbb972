/*
 * Analyses functions pulled from a subclass-built Chooser through ThreadPools.runWorkQueue: each
 * is wrapped in a RunningTask, counted, and passed with its declaration to analyze, whose returned
 * set is handed back to runWorkQueue. createQueue is called anew on each prepare.
 */
package cn.com.solbevel;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * 任务队列分析
 */
public abstract class QueueAnalysisTask extends BaseTask {

  private Chooser<FunctionDescriptor> queue = null;

  private AtomicInteger processedCount;


  protected QueueAnalysisTask(final ScanPhase settings, @NotNull final PersistentSet<FunctionDescriptor> roots) {
    super(settings, roots);
  }

  /**
   * 构建任务队列
   */
  @NotNull
  protected abstract Chooser<FunctionDescriptor> createQueue();

  @Override
  protected void prepare() {
    ScanProgress.beginPhase(settings);

    queue = createQueue();
    processedCount = new AtomicInteger();

    // assertionsEnabled is a true constant, so the pool size always comes from
    // ThreadPools.poolSize.
    final int n = assertionsEnabled ? ThreadPools.poolSize(getDescription()) : 1;
    ThreadPools.runWorkQueue(getLabel(), n, queue, this::processNode, this::onError);
  }

  @NotNull
  private Set<FunctionDescriptor> processNode(@NotNull final FunctionDescriptor md) {
    try (final RunningTask ignored = new RunningTask(md,this)) {

      processedCount.incrementAndGet();
      // 每处理10个方法更新一次进度
      if (processedCount.get() % 10 == 0) {
        ScanProgress.reportRatio(remaining(), processedCount.get());
      }

      FunDecl decl = md.getDeclaration();
      if (decl != null) {
        decl.beginSession();
        try {
          return analyze(md, decl);
        } finally {
          decl.endSession();
        }
      }
      // A function with no declaration yields no further functions.
      return PersistentSet.empty();
    }
  }

  @NotNull
  @Marker2
  protected abstract Set<FunctionDescriptor> analyze(@NotNull final FunctionDescriptor md, @NotNull final FunDecl decl);


  /**
   * 获取剩余方法数量
   */
  private int remaining() {
    // Before prepare builds the queue, falls back to the size of the full set.
    return this.queue != null ? this.queue.size() : this.roots.size();
  }

}
