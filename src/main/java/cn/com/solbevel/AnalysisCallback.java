package cn.com.solbevel;

import java.util.Map;

/**
 * 语句流程分析接口，<br>
 * 在分析过程中自动生成SSA格式结果。 <br>
 * 
 * @param <R> 分析完成后返回值引用
 * @param <T> 操作结果执行记录
 */
public interface AnalysisCallback<R extends ResultMaps<L>, L extends Key, T> {

	/**
	 * 执行分析。<br>
	 * 
	 * @param result 本次指令使用的变量及结果
	 * @param block 本次指令执行的基本单元
	 */
	abstract void apply(T result, BasicBlock block);

	/**
	 * Called once per block with that block's collector; the result goes straight to apply for the
	 * same block.
	 */
	abstract T transfer(LoadSink<L> sink);

	abstract void setVarSource(VarSource<L> source);

	/**
	 * Called only for RETURN or NONRETURNING exit blocks, after every block has been through
	 * transfer and apply.
	 */
	void applyStore(StoreSink<L> sink, BasicBlock block);

	abstract VarScope<L> createScope();

	abstract R result(BlockStateMap<Map<L, JoinState>> storeReachableStateMap, BlockStateMap<Map<L, ValueSlots>> loadReachableStateMap);

	abstract String name();

}
