/*
 * Runs every registered detector from inside the function analysis framework. The framework
 * reaches the work through the hook returned by getKind: LabelAnalysisHook.apply calls analyzeCall
 * for each function. finish then runs scanClass over all types of the primary context. The task
 * applies only while the detector list is non-empty. Both entry points are synchronized, so
 * detectors and the registry are never driven by two threads at once.
 */
package cn.com.solbevel;

import java.util.List;

class LabelAnalysis extends FunctionAnalysisTask{
	private LabelAnalysisHook hook = new LabelAnalysisHook(this);
	private LabelRegistry registry;

	public LabelAnalysis(LabelRegistry registry) {
		super("LabelAnalysis");
		this.registry = registry;
	}

	@Override
	public boolean isApplicable(FunctionDescriptor tree) {
		return !DetectorRegistry.getDetectors().isEmpty();
	}

	/**
	 * The hook, not apply, carries the per-function work; apply is empty.
	 */
	@Override
	public TaskType getKind() {
		return hook;
	}

	@Override
	public void apply(AnalysisSink sink, FunctionDescriptor tree, FunctionAnalysisTask task) {}

	@Override
	public void finish() {
		for (TypeMeta c : NameTable.getPrimaryContext().getAllTypes()) {
			analyzeClass(c);
		}
		// finish must run after all per-function work, because the detector list is null
		// afterwards.
		DetectorRegistry.setDetectors(null);
	}

	private synchronized void analyzeClass(TypeMeta c) {
		for (Detector detector : DetectorRegistry.getDetectors()) {
			detector.scanClass(c, registry);
		}
	}

	/**
	 * Every detector's scanCall runs before any detector's scanProgram for the same function.
	 */
	final synchronized void analyzeCall(FunctionDescriptor desc) {
		List<Detector> detectors = DetectorRegistry.getDetectors();
		for (Detector detector : detectors) {
			detector.scanCall(desc, registry);
		}
		for (Detector detector : detectors) {
			detector.scanProgram(desc.getDeclaration(), registry);
		}
	}
}
