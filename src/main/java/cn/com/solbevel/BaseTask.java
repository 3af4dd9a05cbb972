/*
 * Runs a task over a fixed method set in a set order: beforeRun, prepare, afterRun, then
 * ScanProgress.endPhase, with prepare left to subclasses, which also begin the phase.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 基础分析任务
 */
public abstract class BaseTask extends AnalysisTask {

	/**
	 * 程序当前阶段配置信息
	 */
	protected ScanPhase settings;
	/**
	 * 所有方法列表
	 */
	protected PersistentSet<FunctionDescriptor> roots;

	/**
	 * 构造函数
	 * @param settings 程序当前阶段配置信息
	 * @param roots 方法列表
	 */
	public BaseTask(final ScanPhase settings, @NotNull final PersistentSet<FunctionDescriptor> roots) {

		this.settings = settings;
		this.roots = roots;
	}


	@Override
	public void execute() {

		beforeRun();

		// 调用prepare函数
		prepare();

		afterRun();

		// Runs even when prepare returns early, closing the phase that prepare began.
		ScanProgress.endPhase();
	}

	protected abstract void prepare();

	protected void beforeRun() {

	}

	protected void afterRun() {

	}


	protected abstract void onError(Throwable e, FunctionDescriptor md);
}
