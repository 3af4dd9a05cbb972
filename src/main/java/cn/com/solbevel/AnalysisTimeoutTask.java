/*
 * Periodic timer task that counts its runs and, from that count and the reloading configuration,
 * ends two scan phases: dataflow analysis and dataflow result analysis. On each run, ticks goes up
 * by one. Once ticks/4 reaches two thirds of ScanTime, or the scan's AnalysisSkip flag is set, the
 * analysis end is marked in both config and context. Once ticks/4 reaches ScanTime, or the scan's
 * DataFlowResultSkip flag is set, the result phase ends the same way. Configuration is read again
 * on every run.
 */
package cn.com.solbevel;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class AnalysisTimeoutTask extends TimerTask
{
	private String scanId;
	private AtomicInteger ticks;
	private AtomicInteger analysisTicks;  	 // 数据流分析计数器
	private AtomicInteger dataFlowTicks;	 // 数据流结果数据计数器

	public AnalysisTimeoutTask(String scanId)
	{
		this.scanId = scanId;
		this.ticks = new AtomicInteger(0);
		// -1 means the force-end counter is idle; a timeout branch sets it to 0, and the next run
		// moves it from 0 to 1.
		this.analysisTicks = new AtomicInteger(-1);
		this.dataFlowTicks = new AtomicInteger(-1);
	}
	
	/**
	 * Volatile so that a write from another thread is seen by the timer thread; it only blocks the
	 * analysis timeout, not the result timeout.
	 */
	private volatile boolean cancelled = false;
	
	public void setCancelled(boolean cancelled)
	{
		this.cancelled = cancelled;
	}

	@Override
	public void run()
	{
		ticks.addAndGet(1);
		
		if (analysisTicks.get() == 0)
		{				
			analysisTicks.addAndGet(1);			
		}
		
		if (dataFlowTicks.get() == 0)
		{
			dataFlowTicks.addAndGet(1);			
		}		
		
		try
		{
			// Integer arithmetic: with the default ScanTime 361 the bound is 722/3 = 240, so this
			// fires once ticks reaches 960. Requiring AnalysisEnd to be false makes it fire once
			// per config state.
			if (!cancelled
				&& ReloadingConfigHolder.getConfiguration().getBoolean("AnalysisEnd", false)==false
				&& (ticks.get()/4 >= (2L*ReloadingConfigHolder.getConfiguration().getLong("ScanTime", 361L)/3L)
			   || ReloadingConfigHolder.getConfiguration().getBoolean("AnalysisSkip_"+scanId, false) ))
			{
				ReloadingConfigHolder.getConfiguration().setProperty("AnalysisEnd", true);
				SkyContextHolder.getSkyContext().setAnalysisEnd(true);
				SkyContextHolder.getSkyContext().addMessage("Dataflow Analysis TimeOut", "数据流分析超时");		
				analysisTicks.set(0);
			}
					
			// The forced end is raised once this counter divided by 4 reaches 10; resetting it to
			// -1 keeps it from firing twice.
			if (analysisTicks.get()/4 >= 10)
			{
			    ReloadingConfigHolder.getConfiguration().setProperty("AnalysisEndForce", true);
			    analysisTicks.set(-1);
			}						

			if (dataFlowTicks.get()/4 >= 10)
			{
			    ReloadingConfigHolder.getConfiguration().setProperty("DataFlowResultEndForce", true);
			    dataFlowTicks.set(-1);
				// Stops all later runs of this task, so no check below runs again after this one.
				cancel();				    
			}	
			
			// 数据流结果分析超时
			if(ReloadingConfigHolder.getConfiguration().getBoolean("DataFlowResultEnd", false)==false
					&& ( ticks.get()/4 >= ReloadingConfigHolder.getConfiguration().getLong("ScanTime", 361L)
				|| ReloadingConfigHolder.getConfiguration().getBoolean("DataFlowResultSkip_"+scanId, false)	) )
			{
				// With the default ScanTime 361, this is reached at ticks 1444 unless the scan's
				// skip flag is set earlier.
				ReloadingConfigHolder.getConfiguration().setProperty("DataFlowResultEnd", true);
		        SkyContextHolder.getSkyContext().setDataFlowResultEnd(true);					
				SkyContextHolder.getSkyContext().addMessage("Dataflow Result Analysis TimeOut", "数据流结果分析超时");
				dataFlowTicks.set(0);
			}																		
		}
		catch(Exception e)
		{
			// Any failure while reading or writing config only logs a fixed message; the task
			// keeps running on later ticks.
			LoggerHolder.getLogger().error("扫描配置错误");
		}

	}


}
