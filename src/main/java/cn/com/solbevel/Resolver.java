package cn.com.solbevel;

import java.util.Collection;

/**
 * Maps basic blocks to states. lookupAll is given the resolver to consult.
 */
public interface Resolver {
    State lookup(BasicBlock basicBlock);
    Collection<BasicBlock> lookupAll(Resolver resolver, BasicBlock basicBlock);

    /**
     * The type under its wrappers; null stays null.
     */
    static TypeRef unwrap(TypeRef type) {
        return type == null ? null : type.unwrap();
    }
}
