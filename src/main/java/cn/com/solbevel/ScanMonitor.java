/*
 * Runs a background daemon thread that, once a minute, inspects the JVM through its management
 * beans, then logs and interrupts threads when it finds trouble. Each round measures what share of
 * elapsed time went to old-generation garbage collection over the last five rounds, looks for
 * monitor deadlocks, and interrupts non-daemon threads unless a thread named sourceanalyzer is
 * alive. The ring buffers and their indexes are touched only by the monitor thread, so they carry
 * no locking.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.ManagementInfoDump;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;

public class ScanMonitor extends Thread {

    private final ThreadMXBean threadMxBean;
    // ring buffers of the last samples, used to compute GC time over a sliding window
    private final long[] gcTimes;
    private int gcIndex;
    private static final int RING_SIZE = 5;
    private final long[] sampleTimes;
    private int sampleIndex;

    /**
     * Each call starts a new monitor thread. No thread is started when ManagementInfoDump reports
     * monitoring as disabled.
     */
    public static void startMonitor() {
        if (ManagementInfoDump.isDisabled()) {
            return;
        }
        new ScanMonitor().start();
    }

    private ScanMonitor() {
        super("ScanMonitor");
        // Daemon status keeps the monitor from holding the JVM open once the other threads have
        // finished.
        setDaemon(true);
        this.threadMxBean = ManagementFactory.getThreadMXBean();
        // Both rings start at zero, so the first five GC checks measure against time zero and give
        // a very small ratio.
        this.gcTimes = new long[5];
        this.sampleTimes = new long[5];
        this.gcIndex = 0;
        this.sampleIndex = 0;
    }

    @Override
    public void run() {
        // The sleep comes first, so the first checks run a minute after start. An interrupt during
        // the sleep restores the flag and ends the loop.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(60000L);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
            try {
                checkGcRatio();
                checkDeadlock();
                checkHungThreads();
            } catch (OutOfMemoryError e) {
                ProjectLogger.warning(1105, new Object[0]);
            }
        }
    }

    /**
     * Sums the old-generation collection time, stores it in the ring, and divides the growth since
     * five rounds ago by the wall time since then. A ratio above 0.5 is logged as severe; one
     * above 0.3 or above 0.2 is logged as a warning with its own code. The figures are logged in
     * every one of these cases.
     */
    private void checkGcRatio() {
        List<GarbageCollectorMXBean> gcMbeans = ManagementFactory.getGarbageCollectorMXBeans();
        if (gcMbeans == null) {
            return;
        }
        long totalGCTime = 0L;
        for (GarbageCollectorMXBean mbean : gcMbeans) {
            String[] memPoolNames = mbean.getMemoryPoolNames();
            for (String memName : memPoolNames) {
                // Only collectors that manage a pool named like an old or tenured generation
                // count. The break stops after the first such pool, so each collector's time is
                // added once.
                if ((memName.contains("Old Gen")) || (memName.contains("Tenured")))
                {
                    long gcCount = mbean.getCollectionTime();
                    if (gcCount > 0L) {
                        totalGCTime += gcCount;
                    }
                    break;
                }
            }
        }
        // The slot being overwritten holds the value from five rounds ago, about five minutes
        // earlier, so each difference covers a five-round window.
        long oldGcTime = this.gcTimes[this.gcIndex];
        this.gcTimes[this.gcIndex] = totalGCTime;
        this.gcIndex = ((this.gcIndex + 1) % 5);

        long gcInterval = totalGCTime - oldGcTime;

        long nowTime = System.currentTimeMillis();
        long oldTime = this.sampleTimes[this.sampleIndex];
        this.sampleTimes[this.sampleIndex] = nowTime;
        this.sampleIndex = ((this.sampleIndex + 1) % 5);

        long timeInterval = nowTime - oldTime;
        // A zero interval would make the float division produce infinity or NaN instead of a
        // usable ratio.
        if (timeInterval == 0L) {
            return;
        }
        // For example, GC time rising from 50000 to 170000 ms while 300000 ms pass gives 120000 /
        // 300000 = 0.4. That skips the 0.5 branch and takes the 0.3 warning.
        float ratio = (float)gcInterval / (float)timeInterval;
        if (ratio > 0.5D) {
            ProjectLogger.severe(1105, new Object[0]);
            ProjectLogger.severe("Elapsed: " + timeInterval + ", GC: " + gcInterval + ", Ratio: " + ratio);
        } else if (ratio > 0.3D) {
            ProjectLogger.warning(1127, new Object[0]);
            ProjectLogger.severe("Elapsed: " + timeInterval + ", GC: " + gcInterval + ", Ratio: " + ratio);
        } else if (ratio > 0.2D) {
            ProjectLogger.warning(1124, new Object[0]);
            ProjectLogger.severe("Elapsed: " + timeInterval + ", GC: " + gcInterval + ", Ratio: " + ratio);
        }
    }

    /**
     * findMonitorDeadlockedThreads returns null when no threads are deadlocked. Otherwise the info
     * for each deadlocked thread is logged with up to 25 stack frames, and each matching live
     * thread is interrupted.
     */
    private void checkDeadlock() {
        long[] deadlocked = this.threadMxBean.findMonitorDeadlockedThreads();
        if (deadlocked == null) {
            return;
        }
        ProjectLogger.severe(1043, new Object[0]);
        ProjectLogger.severe("Deadlocked thread information dumps follow");
        ThreadInfo[] threadInfo = this.threadMxBean.getThreadInfo(deadlocked, 25);
        for (int i = 0; i < threadInfo.length; i++) {
            ProjectLogger.severe(threadInfo[i].toString());
        }
        // Thread.enumerate fills in only the current thread's group and its subgroups. The ten
        // spare slots allow for threads started after getThreadCount, and the scan stops at the
        // first empty slot.
        Thread[] threads = new Thread[this.threadMxBean.getThreadCount() + 10];
        Thread.enumerate(threads);

        for (int i = 0; i < deadlocked.length; i++) {
            for (int j = 0; (j < threads.length) && (threads[j] != null); j++) {
                if (deadlocked[i] == threads[j].getId()) {
                    threads[j].interrupt();
                }
            }
        }
    }

    /**
     * The whole check is skipped while any thread named sourceanalyzer is alive. Otherwise every
     * non-daemon thread in the enumerated groups is logged as possibly hung and interrupted.
     */
    private void checkHungThreads() {
        long[] tids = this.threadMxBean.getAllThreadIds();
        if (tids == null) {
            return;
        }
        ThreadInfo[] infos = this.threadMxBean.getThreadInfo(tids);
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] != null) {
                String threadName = infos[i].getThreadName();
                if (threadName != null) {
                    if ("sourceanalyzer".equals(threadName)) {
                        return;
                    }
                }
            }
        }

        Thread[] threads = new Thread[this.threadMxBean.getThreadCount() + 10];
        Thread.enumerate(threads);

        for (int i = 0; (i < threads.length) && (threads[i] != null); i++) {
            // The monitor is itself a daemon, so the identity test only adds a second guard
            // against interrupting itself.
            if ((threads[i] != this) && (!threads[i].isDaemon())) {
                LoggerHolder.getLogger().error(
                        "Thread " + threads[i].getName() + " may be hung. Sending interrupt.");
                threads[i].interrupt();
            }
        }
    }

}
