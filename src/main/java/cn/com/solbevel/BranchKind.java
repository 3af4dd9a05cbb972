/*
 * THEN and ELSE branch kinds, each carrying a boolean flag that toString prints in place of the
 * constant name.
 */
package cn.com.solbevel;

public enum BranchKind {
    THEN(true),
    ELSE(false);

    boolean flag;

    private BranchKind(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    @Override
    public String toString() {
        return String.valueOf(flag);
    }
}
