/*
 * Keeps scan progress in process-wide static state and logs it as a percentage. A phase opens with
 * beginCountedPhase and advances by step or advance, or opens with beginPhase and advances by
 * reportRatio, then closes with endPhase. Overall progress is the phase start plus its fraction
 * times the phase weight; the fraction only grows, and a line is logged only when the percentage
 * rises.
 */
package cn.com.solbevel;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicLong;

public class ScanProgress {

    private static volatile double phaseStart = 0.0; //当前阶段起点
    private static volatile double phaseProgress = 0.0; //当前阶段进度
    private static volatile ScanPhase currentPhase = null; //当前阶段
    private static volatile boolean countBased = true; //是否计次度量
    private static volatile double expectedTotal = 0.0; //预期总工作量（计次度量时有意义）
    private static volatile AtomicLong processedCount = new AtomicLong(0); //已处理工作量（计次度量时有意义）

    /**
     * 开始计次度量阶段（使用整数计数）
     *
     * @param phase 扫描阶段
     * @param count 预期总工作量
     */
    public static void beginCountedPhase(ScanPhase phase, double count) {
        //初始化
        currentPhase = phase;
        phaseStart = currentPhase.getStart();
        phaseProgress = 0.0;
        countBased = true;
        expectedTotal = count;
        processedCount = new AtomicLong(0);
        reportProgress(true);
    }

    /**
     * 步进一次工作量（计次度量时）
     */
    public static void step() {
        advance(1);
    }

    /**
     * 步进一定量的工作量（计次度量时）
     *
     * @param count 工作量
     */
    public static void advance(int count) {
        if (!countBased) {
            return;
        }
        processedCount.getAndAdd(count);
        // A total below 1, such as a phase with no files, still counts but moves nothing until
        // endPhase.
        if (expectedTotal < 1) {
            return;
        }
        // E.g. CONTENT with 200 files: after 50 steps the fraction is 0.25, giving 0.39 + 0.25 ×
        // 0.03 = 0.3975, or 39.75%.
        double progress = processedCount.get() / expectedTotal;
        if (phaseProgress < progress && progress <= 1) {
            phaseProgress = progress;
            refresh();
        }
    }

    /**
     * 开始分数度量阶段
     *
     * @param phase 扫描阶段
     */
    public static void beginPhase(ScanPhase phase) {
        //初始化
        currentPhase = phase;
        phaseStart = currentPhase.getStart();
        phaseProgress = 0.0;
        countBased = false;
        reportProgress(true);
    }

    /**
     * 结束当期扫描阶段
     */
    public static void endPhase() {
        //修置进度
        phaseStart = currentPhase.getStart() + currentPhase.getWeight();
        currentPhase = null;
        reportProgress(true);
    }

    /**
     * 更新当前阶段进度（分数度量时），进度为 total/(total+weight)
     */
    public static void reportRatio(double weight, double total) {
        if (countBased) {
            return;
        }
        if (weight < 1) {
            return;
        }
        if (total < 1) {
            return;
        }
        // Ignored in counted phases or when either argument is below 1; e.g. weight 3 and total 1
        // give 0.25.
        double progress = total / (total + weight);
        if (phaseProgress < progress && progress <= 1) {
            phaseProgress = progress;
            refresh();
        }
    }

    /**
     * Never reset in this class, so the logged percentage never decreases across phases.
     */
    private static double lastReportedPercent = 0.0;

    private final static float minReportStep = 0.1f;

    /**
     * 刷新扫描进度
     */
    private static void refresh() {
        reportProgress(false);
    }

    /**
     * 根据当前进度报告，通过日志输出
     *
     * @param force 是否强制报告
     */
    private static void reportProgress(boolean force) {
        double progress = 0;
        //计算当前进度
        if (currentPhase == null) {
            progress = phaseStart;
        } else {
            progress = phaseStart + phaseProgress * currentPhase.getWeight();
        }
        double percent = progress * 100;
        //如果距上次上报超过步进，则上报
        if ((force && percent > lastReportedPercent) || percent - lastReportedPercent >= minReportStep) {
            synchronized (ScanProgress.class) {
                if (percent <= lastReportedPercent) {
                    return;
                }
                DecimalFormat df = new DecimalFormat("0.00");
                // E.g. 39.999 logs as 39.99, not 40.00.
                df.setRoundingMode(RoundingMode.FLOOR);//截取
                LoggerHolder.getLogger().info(String.format("progress:%s%%", df.format(percent)));
                lastReportedPercent = percent;
            }
        }
    }

}
