/*
 * Records wall-clock start and end times per phase in static maps and logs them, using a shared
 * stack to pair each stop with the latest start. Calls must nest: start(A), start(B), stop(),
 * stop() ends B before A.
 */
package cn.com.solbevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TimeRecorder {

    /**
     * Static state is shared by every caller; a phase started again overwrites its earlier start
     * time.
     */
    private static Map<TimedPhase, Long> startTimes = new HashMap<>();
    private static Map<TimedPhase, Long> endTimes = new HashMap<>();
    private static LinkedList<TimedPhase> stack = new LinkedList<TimedPhase>();

    /**
     * 开始记录指定阶段的时间
     *
     * @param phase 需要记录的阶段
     */
    public static void start(TimedPhase phase) {
        stack.push(phase);
        long start = System.currentTimeMillis();
        startTimes.put(phase, start);
    }

    /**
     * 停止记录最后一次开始计时的阶段
     */
    public static void stop() {
        // Pops the most recent phase; calling stop with no open phase throws
        // NoSuchElementException from LinkedList.pop.
        TimedPhase phase = stack.pop();
        long end = System.currentTimeMillis();
        endTimes.put(phase, end);
    }

    /**
     * 打印所有记录的开始时间、结束时间和间隔时间
     */
    public static void printTimings() {
        LoggerHolder.getLogger().info("开始时间记录:");
        // HashMap iteration order is unspecified, so the raw start and end listings may appear in
        // any order.
        for (Map.Entry<TimedPhase, Long> entry : startTimes.entrySet()) {
            TimedPhase phase = entry.getKey();
            Long start = entry.getValue();
            LoggerHolder.getLogger().info(phase.name() + ":" + start);
        }
        LoggerHolder.getLogger().info("结束时间记录:");
        for (Map.Entry<TimedPhase, Long> entry : endTimes.entrySet()) {
            TimedPhase phase = entry.getKey();
            Long end = entry.getValue();
            LoggerHolder.getLogger().info(phase.name() + ":" + end);
        }
        LoggerHolder.getLogger().info("间隔时间记录:");
        // Intervals are logged in enum declaration order. For example, a start of 1000 and an end
        // of 1250 log 250 milliseconds.
        for (TimedPhase phase : TimedPhase.values()) {
            Long start = startTimes.get(phase);
            Long end = endTimes.get(phase);
            if (start != null || end != null) {
                if (start != null && end != null) {
                    Long difference = end - start;
                    LoggerHolder.getLogger().info(phase.name() + ":" + difference);
                } else {
                    // A phase with only a start or only an end gets a fixed message instead of a
                    // difference.
                    LoggerHolder.getLogger().info("TimeUtil调用对应部分");
                }
            }
        }
    }

    public static String currentTimestamp() {
        // A new formatter is built per call, using the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

}
