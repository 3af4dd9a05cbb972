/*
 * Lazy handle to a program node: resolve may load the node, peek never does, and the other getters
 * give where the node lives.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.SourceFileSet;

/**
 * A handle on a node of the program tree, which may be loaded again from its unit when it has
 * been let go.
 */
public interface Ref<T> extends Comparable {

    /** The node, loading its unit where needed. */
    T resolve();

    /** The node if it is loaded, else null. */
    T peek();

    T get();

    CompilationUnit getContainer();

    SourceFileSet getUnit();

    String getPath();
}
