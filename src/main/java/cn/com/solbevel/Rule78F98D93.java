/*
 * Sets its fixed rule identifier and inherits scanning unchanged from Detector.
 */
package cn.com.solbevel;

public class Rule78F98D93 extends Detector {
    public Rule78F98D93() {
        this.ruleId = new SimpleNamedItem("78F98D93-C1B1-432E-897B-0F841FC6F2C1");
    }
}
