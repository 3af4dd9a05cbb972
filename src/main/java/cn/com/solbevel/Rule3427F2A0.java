/*
 * Only assigns a fixed rule id; all behaviour is inherited from Detector.
 */
package cn.com.solbevel;

public class Rule3427F2A0 extends Detector {
    public Rule3427F2A0() {
        this.ruleId = new SimpleNamedItem("3427F2A0-6218-4887-85F8-7EA04208E660");
    }
}
