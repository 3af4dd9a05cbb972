/*
 * Only sets the rule id; Detector supplies all remaining behaviour.
 */
package cn.com.solbevel;

public class RuleEA975584 extends Detector {
    public RuleEA975584() {
        this.ruleId = new SimpleNamedItem("EA975584-9C42-4290-A3B9-CFBE0F4E3475");
    }
}
