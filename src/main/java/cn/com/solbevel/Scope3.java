package cn.com.solbevel;

/**
 * Looks up a MemberNode by name, and getParent returns another Scope3.
 */
public interface Scope3 {
    public MemberNode lookup(String name);
    public Scope3 getParent();
}
