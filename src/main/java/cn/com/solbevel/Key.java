/*
 * Contract for a versioned location, giving its id, its name and its value type.
 */
package cn.com.solbevel;

/**
 * A location whose definitions FlowAnalysis versions: each version is a NodeRef to the key at an
 * index, identified as id:index and named as name:index.
 */
public interface Key {

    String getId();

    String getName();

    /** The type of the value held at the key. */
    TypeRef asOperand();
}
