package cn.com.solbevel;

/**
 * A call-graph plugin: given one target of a call, it adds the further targets that the call can
 * reach through it.
 */
public interface IndirectCallResolver extends CallCollector<ResolutionTarget> {
}
