/*
 * A fixed rule id on an otherwise unchanged Detector subclass.
 */
package cn.com.solbevel;

public class RuleFD0574FD extends Detector {
    public RuleFD0574FD() {
        this.ruleId = new SimpleNamedItem("FD0574FD-F6BC-44AE-8E0C-8DBC24CB2E9A");
    }
}
