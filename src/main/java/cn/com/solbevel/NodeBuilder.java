/*
 * A factory callback: given a binding and its use context, it returns the task for them.
 */
package cn.com.solbevel;

/**
 * Creates the task of type D that uses a region, given the region's binding and its use context.
 */
public interface NodeBuilder<D extends PropagationTask> {
    D build(TypedBinding binding, UseContext use);
}
