/*
 * Declares a serializable placeholder whose resolve method uses an AnalysisEngine to produce the
 * live object it represents.
 */
package cn.com.solbevel;

import java.io.Serializable;

/**
 * A serializable stand-in for an analysis object, written in its place and turned back into the
 * live object through the engine.
 */
public abstract class EngineResolvableRef implements Serializable {

    public abstract Object resolve(AnalysisEngine context);
}
