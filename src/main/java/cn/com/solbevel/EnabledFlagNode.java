package cn.com.solbevel;

/**
 * A OperandHolder with one enabled flag, false until set.
 */
public class EnabledFlagNode extends OperandHolder {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
