/*
 * Work queue of functions drawn from a fixed set: pollNext hands out the first queued function not
 * yet visited, preferring those picked the fewest times, and offer re-queues functions from that
 * set that aren't pending. seen holds the pending functions, queue their order, and
 * selectionCounts how often each was returned.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import cn.com.solbevel.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 方法任务队列
 */
public class MethodWorkQueue implements Chooser<FunctionDescriptor> {

  /**
   * 所有方法列表
   */
  protected final PersistentSet<FunctionDescriptor> all;
  /**
   * 方法集合（不重复）
   */
  private final Set<FunctionDescriptor> seen;
  /**
   * 方法队列
   */
  private final LinkedList<FunctionDescriptor> queue;
  /**
   * 方法选择统计记录
   */
  private final Map<FunctionDescriptor, Integer> selectionCounts;
  /**
   * 方法队列是否需要排序标记
   */
  private boolean needsSort;

  /**
   * 构造函数
   * @param functions 方法列表
   */
  public MethodWorkQueue(@NotNull final PersistentSet<FunctionDescriptor> functions) {

    this.all = functions;
    this.seen = new HashSet<>(functions);
    // Keyed by identity, so two equal but distinct descriptors are counted apart.
    this.selectionCounts = new IdentityHashMap<>();
    this.queue = new LinkedList<>(functions);

    this.needsSort = true;
  }

  protected int compareByCount(final FunctionDescriptor md1, final FunctionDescriptor md2) {

    // Missing entries count as 0; e.g. counts A=2 and B=0 give 2, so B sorts first.
    return this.selectionCounts.getOrDefault(md1, 0) - this.selectionCounts.getOrDefault(md2, 0);
  }


  /**
   * Counts distinct pending functions via seen rather than queue entries.
   */
  @Override
  public int size() {

    // 获取方法队列长度
    return this.seen.size();
  }


  /**
   * 获取方法队列下一个方法
   */
  @Nullable
  public FunctionDescriptor pollNext(final Collection<FunctionDescriptor> visited) {

    // 检测分析是否超时，如果分析超时返回null
    if (ReloadingConfigHolder.isAnalysisEnd()) {
      if (this.queue != null) {
        LoggerHolder.getLogger().error("方法分析超时,剩余方法数量:" + this.queue.size());
      } else {
        LoggerHolder.getLogger().error("方法分析超时,方法队列为null");
      }
      return null;
    }

    // 按方法被选中的次数排序
    if (this.needsSort) {
      // Sorting happens lazily, only after construction or an offer that added something;
      // List.sort is stable, so equal counts keep their order.
      this.queue.sort(this::compareByCount);
      this.needsSort = false;
    }

    // 遍历方法队列，获取方法（跳过已经被访问过的方法）
    for (Iterator<FunctionDescriptor> it = this.queue.iterator(); it.hasNext();) {
      final FunctionDescriptor md = it.next();
      // Visited functions are skipped but stay in queue and seen; only the returned one is
      // removed.
      if (!visited.contains(md)) {
        it.remove();
        // Dropping it from seen lets a later offer queue it again.
        this.seen.remove(md);
        this.selectionCounts.merge(md, 1, Integer::sum);

        return md;
      }
    }

    return null;
  }

  @Override
  public void offer(@NotNull final Set<FunctionDescriptor> methods) {
    // Keeps non-null functions that belong to the original set and are not already pending;
    // seen.add both tests and records each one.
    final List<FunctionDescriptor> toAdd = methods.stream().filter(Objects::nonNull).filter(this.all::contains).filter(this.seen::add).collect(Collectors.toList());

    if (!toAdd.isEmpty()) {
      toAdd.sort(this::compareByDepth);
      // 往方法队列尾部添加新方法
      this.queue.addAll(toAdd);
      this.needsSort = true;
    }
  }

  protected int compareByDepth(final FunctionDescriptor md1, final FunctionDescriptor md2) {

    return CompareUtils.compare(md1.getUniqueName(), md2.getUniqueName(), 1);
  }

  @Override
  public @Nullable FunctionDescriptor pick(final Collection<FunctionDescriptor> alreadyAnalyzed) {

    return pollNext(alreadyAnalyzed);
  }
}
