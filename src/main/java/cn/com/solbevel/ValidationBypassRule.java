/*
 * Overrides only getId, so every other behavior is inherited from SecurityRule.
 */
package cn.com.solbevel;

public class ValidationBypassRule extends SecurityRule {

    @Override
    public String getId() {
        return "028F5057-11A8-4C5D-AD40-82A52AB37DEC";
    }
}
