/*
 * Assigns a fixed rule identifier; scanning comes unchanged from Detector.
 */
package cn.com.solbevel;

public class RuleD8457C12 extends Detector {
    public RuleD8457C12() {
        this.ruleId = new SimpleNamedItem("D8457C12-4831-45B9-8FC1-EC03520E20CA");
    }
}
