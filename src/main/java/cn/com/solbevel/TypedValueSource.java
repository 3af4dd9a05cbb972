/*
 * Lets rule-backed source nodes expose their rule; getRule casts the result of getPosition to
 * LoadedRule, so it throws ClassCastException for any other Rule.
 */
package cn.com.solbevel;

/**
 * A source node of the taint graph that stands for the rule it was made from, which getPosition
 * gives. SourceGroupNode and SourceRuleNode are the two kinds. Taint paths end at it, as at a sink.
 */
interface TypedValueSource extends EndpointNode {

    Rule getPosition();

    default LoadedRule getRule() {
        return (LoadedRule) getPosition();
    }
}
