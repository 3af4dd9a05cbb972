/*
 * Visits every function in the set once, in parallel through ThreadPools.executeAll, counting a
 * progress step for each; subclasses override analyze, which runs inside a declaration session and
 * is skipped when a function has no declaration.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

/**
 * 节点访问任务
 */
public abstract class NodeVisitTask extends BaseTask {

	/**
	 *
	 * @param settings 程序阶段配置
	 * @param methods 方法列表
	 */
	public NodeVisitTask(final ScanPhase settings, @NotNull final PersistentSet<FunctionDescriptor> methods) {

		super(settings, methods);
	}


	@Override
	protected void prepare() {

		// The phase begins even for an empty set, so BaseTask.execute's endPhase still has a phase
		// to close.
		ScanProgress.beginCountedPhase(settings, roots.size());
		if (this.roots.isEmpty()) {
			return;
		}

		ThreadPools.executeAll(getLabel(), getDescription(), roots, this::process, this::onError);
	}


	/**
	 * 方法分析
	 * @param md 方法
	 */
	public void process(@NotNull final FunctionDescriptor md) {
		try (RunningTask ignored = new RunningTask(md, this)) {
			ScanProgress.step();
			FunDecl decl = md.getDeclaration();
			// 如果方法声明为null，跳过该方法
			if (decl != null) {
				decl.beginSession();
				try {
					analyze(md, decl);
				} finally {
					decl.endSession();
				}
			}
		}
	}

	protected void analyze(@NotNull final FunctionDescriptor md, @NotNull final FunDecl decl) {

	}

}
