/*
 * Gives Detector a fixed rule id; no scan method is overridden.
 */
package cn.com.solbevel;

public class RuleC15B29A1 extends Detector {
    public RuleC15B29A1() {
        this.ruleId = new SimpleNamedItem("C15B29A1-4DD5-4890-934F-0942288CBEB2");
    }
}
