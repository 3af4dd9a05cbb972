/*
 * Binds a TransformListener to one AnalysisEngine. It declares no methods and only holds that
 * engine.
 */
package cn.com.solbevel;

/**
 * The TransformListener the engine creates for itself.
 */
class DedupListener implements TransformListener {
	final AnalysisEngine engine;

	DedupListener(AnalysisEngine engine) {
		this.engine = engine;
	}
}
