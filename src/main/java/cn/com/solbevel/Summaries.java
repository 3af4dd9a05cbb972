/*
 * A plain data holder whose package-private fields are filled in place. LinkedHashMap keeps
 * entries in insertion order, so iteration and serialization follow the order in which summaries
 * were added.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The taint summary of one function, as a TaintProfile keeps it and CacheRegistry stores it: the
 * sink and source nodes by receiver location, and the passthrough edges by (from, to) pair.
 */
public class Summaries implements Serializable {
    final Map<ReceiverRef, RelationA> sinks = new LinkedHashMap<>();
    final Map<ReceiverRef, RelationB> sources = new LinkedHashMap<>();
    final Map<NullSafePair<ReceiverRef>, Map<SignedSet, WeightedEdge>> passthroughs = new LinkedHashMap<>();
}
