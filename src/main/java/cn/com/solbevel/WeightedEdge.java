package cn.com.solbevel;

/**
 * Serializable graph edge that gives a target rule, path, signature, priority, weight and
 * recursion flag.
 */
public interface WeightedEdge extends SerializableMarker {

    ElementList getPath();

    LoadedRule getTarget();

    SignedSet getSignature();

    int getPriority();

    float getWeight();

    boolean isRecursive();
}
