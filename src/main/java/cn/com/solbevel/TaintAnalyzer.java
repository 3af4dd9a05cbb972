/*
 * Runs the dataflow phase as a queue task. It takes functions in TopologicalOrder from the roots
 * and passes each one to FunctionTaintAnalyzer.analyze with the shared TaintModel. Per-function
 * visit counts and a blacklist limit the work: a function is skipped once its count reaches
 * LocationUtils.percentThreshold, or after its analysis threw one of the caught failures. reset
 * and afterRun share a one-time cleanup guarded by the initialized flag. afterRun then ends the
 * scan phase and adds issues computed from the TaintModel to the context.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public class TaintAnalyzer extends QueueAnalysisTask {
    /**
     * Constant false, so the skip message in shouldAnalyze is always logged.
     */
    public static final boolean verbose = false;
    private final TaintModel visitTracker = new TaintModel();
    private final Set<FunctionDescriptor> blacklist = new SynchronizedPersistentSet<>();
    /**
     * ConcurrentHashMap makes the merge in recordVisit an atomic increment.
     */
    private final Map<FunctionDescriptor, Integer> visitCounts = new ConcurrentHashMap<>();
    private boolean initialized = false;

    public TaintAnalyzer(ScanPhase phase, @NotNull PersistentSet<FunctionDescriptor> functions) {
        super(phase, functions);
    }

    @Override
    @NotNull
    public String getTitle() {
        return "dataflow";
    }

    @Override
    @NotNull
    public String getLabel() {
        return "TaintAnalyzer";
    }

    @Override
    public void onError(Throwable e, FunctionDescriptor function) {
        ProjectLogger.severe(1005, e, new Object[]{function.getName()});
    }

    @Override
    @NotNull
    public String getDescription() {
        return "TaintAnalyzer";
    }

    @Override
    public void reset() {
        // Both reset and afterRun call this. The flag limits the cache clearing and the phase
        // switch to the first call after each reset.
        this.initialized = false;
        this.remaining();
        // Runs on every reset, after remaining has cleared the model's caches and set the flag
        // back to true, so a later afterRun skips remaining's cleanup.
        this.visitTracker.clearAll();
        this.context.getPhaseProgress().expire(AnalysisPhase.ISSUE_CALCULATION);
    }

    private void remaining() {
        // Trace: with no reset yet, the first afterRun cleans and sets the flag; a second afterRun
        // does nothing until reset clears the flag.
        if(!this.initialized) {
            EntryPointAnalyzer.clearCache();
            this.visitTracker.clearCaches();
            this.context.getPhaseProgress().expire(AnalysisPhase.TAINT_ANALYSIS_VISITS);
            this.blacklist.clear();
            this.visitCounts.clear();
            this.initialized = true;
        }

    }

    @Override
    @NotNull
    protected Chooser<FunctionDescriptor> createQueue() {
        return new TopologicalOrder(this.roots);
    }

    @Marker2
    private boolean shouldAnalyze(FunctionDescriptor function) {
        if(this.isBlacklisted(function)) {
            if(!verbose) {
                ProjectLogger.severe(new StringBuilder("TaintPropagationAnalyzer skipping blacklisted function ").append(function.getName()).toString());
            }

            return false;
        } else if(this.processNode(function) < LocationUtils.percentThreshold) {
            return true;
        } else {
            // Once blacklisted, later requests stop at isBlacklisted instead of being counted
            // again.
            this.blacklistFunction(function);
            return false;
        }
    }

    @Override
    @Marker2
    @NotNull
    public Set<FunctionDescriptor> analyze(@NotNull FunctionDescriptor descriptor, @NotNull FunDecl fun_decl) {
        if(!this.shouldAnalyze(descriptor)) {
            return Collections.emptySet();
        } else if(descriptor.isHidden()) {
            return Collections.emptySet();
        } else {
            // The visit is counted before analysis, so a failing attempt still counts toward the
            // threshold.
            this.recordVisit(descriptor);

            try {
                return FunctionTaintAnalyzer.analyze(this, descriptor, fun_decl, this.context, this.visitTracker);
            } catch (ProcessingException ex) {
                // Each caught failure blacklists the function, so it is not retried until
                // remaining clears the blacklist; every failure path falls through to the empty
                // result below.
                this.blacklistFunction(descriptor);
                logAnalysisError(descriptor, ex);
            } catch (OutOfMemoryError ex) {
                this.blacklistFunction(descriptor);
                // Passes the error to the engine's out-of-memory handling before logging.
                AnalysisEngine.getInstance().handleOutOfMemory(ex);
                logAnalysisError(descriptor, ex);
            } catch (CancelException e) {
                this.blacklistFunction(descriptor);
                LoggerHolder.getLogger().error(new StringBuilder(String.valueOf(descriptor.getName())).append(":未完成异常").toString());
                logAnalysisError(descriptor, e);
            } catch (StackOverflowError ex) {
                this.blacklistFunction(descriptor);
                logAnalysisError(descriptor, ex);
            }

            return Collections.emptySet();
        }
    }

    private static void logAnalysisError(FunctionDescriptor descriptor, Throwable ex) {
        AbstractSourceLocation location = descriptor.getLocation();
        // Logs the file path, line and simple name only when the function has a location.
        if(location != null) {
            LoggerHolder.getLogger().error(new StringBuilder("文件:").append(location.getFile().getPlatformNeutralString()).append("行:").append(location.getLine()).append("处的方法:").append(descriptor.getSimpleName()).append("不再继续分析").toString());
        }

    }

    @Override
    public void afterRun() {
        // Only clearCaches runs here, not clearAll, so the tracker still holds its data when
        // IssueCalculator reads it.
        this.remaining();
        ScanProgress.endPhase();
        IssueCalculator calculator = new IssueCalculator(this.visitTracker);
        this.context.getIssues().addAll(calculator.calculateIssues());
    }

    private void recordVisit(FunctionDescriptor function) {
        // Inserts 1 for a first visit, otherwise adds 1 to the stored count.
        this.visitCounts.merge(function, Integer.valueOf(1), Integer::sum);
    }

    public int processNode(FunctionDescriptor function) {
        // A function that was never visited reads as 0.
        return this.visitCounts.getOrDefault(function, 0).intValue();
    }

    private boolean isBlacklisted(FunctionDescriptor function) {
        return this.blacklist.contains(function);
    }

    private void blacklistFunction(FunctionDescriptor function) {
        this.blacklist.add(function);
    }
}
