/*
 * Maps a basic block to a State, or to a collection of blocks.
 */
package cn.com.solbevel;

import java.util.Collection;

public interface Resolver {
    State lookup(BasicBlock basicBlock);
    Collection<BasicBlock> lookupAll(Resolver resolver, BasicBlock basicBlock);
}
