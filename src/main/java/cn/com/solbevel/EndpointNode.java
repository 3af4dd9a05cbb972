/*
 * Declares a taint-graph node that can be ordered and that reports the loaded rule it represents.
 */
package cn.com.solbevel;

/**
 * A terminal node of the taint graph: a source, sink or entry point standing for a rule. Taint
 * paths end at these nodes, and an issue joins two of them.
 */
public interface EndpointNode extends TaintNode, Comparable {

    LoadedRule getRule();
}
