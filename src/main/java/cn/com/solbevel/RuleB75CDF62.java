/*
 * A Detector with only a fixed rule id and no overrides.
 */
package cn.com.solbevel;

public class RuleB75CDF62 extends Detector {
    public RuleB75CDF62() {
        this.ruleId = new SimpleNamedItem("B75CDF62-D706-4627-813F-65BD01C81285");
    }
}
