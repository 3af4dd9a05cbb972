/*
 * Instances are built by TaintModel.join and handed out by TaintModel.computeRoots. The class
 * stores its three parts as given and defines how two roots compare and collide.
 */
package cn.com.solbevel;

import java.io.Serializable;
import java.util.Objects;

/**
 * A source path joined to a sink path by the elements between them: one root of the issue
 * search. Issues are equal when source and sink are; of two equal ones the shorter path is kept.
 */
public class TaintIssue implements Serializable {
    final TaintPath source;
    final TaintPath sink;
    final ElementList path;

    public TaintIssue(TaintPath source, TaintPath sink, ElementList path) {
        this.source = source;
        this.sink = sink;
        this.path = path;
    }

    /**
     * Below zero when this issue's path sorts before the other's (shorter first).
     */
    public int compareIssues(TaintIssue other) {
        // The order comes entirely from ElementList.compareLists. Source and sink play no part, so
        // two issues with different endpoints can still compare as 0.
        return path.compareLists(other.path);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TaintIssue)) {
            return false;
        }
        TaintIssue that = (TaintIssue) o;
        // The path is left out here, and hashCode below hashes the same two fields, so the two
        // stay consistent.
        return source.equals(that.source) && sink.equals(that.sink);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, sink);
    }

    @Override
    public String toString() {
        return source + " -> " + sink + " via " + path;
    }
}
