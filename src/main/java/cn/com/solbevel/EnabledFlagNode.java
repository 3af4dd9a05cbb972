package cn.com.solbevel;

/**
 * A Binding3 with one enabled flag, false until set.
 */
public class EnabledFlagNode extends Binding3 {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
