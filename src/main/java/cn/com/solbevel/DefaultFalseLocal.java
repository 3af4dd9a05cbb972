/*
 * initialValue runs on a thread's first get, so a thread that never sets the flag reads FALSE. The
 * engine field is only stored.
 */
package cn.com.solbevel;

/**
 * The engine's per-thread switch to the secondary name table; it starts off on every thread.
 */
class DefaultFalseLocal extends ThreadLocal<Boolean> {
	final AnalysisEngine engine;

	DefaultFalseLocal(AnalysisEngine engine) {
		this.engine = engine;
	}

	@Override
	protected Boolean initialValue() {
		return Boolean.FALSE;
	}
}
