package cn.com.solbevel;

/**
 * Endpoint node that exposes the rule entry it stands for and a rule-set filter.
 */
public interface SinkKey extends EndpointNode {

    RuleEntry getNode();

    RuleSetFilter getSpec();

}
