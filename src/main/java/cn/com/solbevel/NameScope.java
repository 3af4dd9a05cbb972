/*
 * Resolves names within one scope and links to its parent scope, forming a chain of scopes.
 */
package cn.com.solbevel;

/**
 * Looks up a MemberNode by name, and getParent returns another NameScope.
 */
public interface NameScope {
    public MemberNode lookup(String name);
    public NameScope getParent();
}
