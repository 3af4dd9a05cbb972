/*
 * Ref to the CompilationUnit parsed from a SourceFileSet. Parsed units live in a static map keyed
 * by platform-neutral path, shared by all instances and never evicted here. loadGraph parses on a
 * miss, while peekGraph only reads the map, and equality, hashing and ordering follow the source.
 */
package cn.com.solbevel;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

public class ParsedSourceRef implements Ref {

    /// static permanent reference cache.
    private static ConcurrentMap<String, CompilationUnit> cache =
            new ConcurrentHashMap<String, CompilationUnit>();
    private final SourceFileSet source;


    public ParsedSourceRef(SourceFileSet source) {
        this.source = source;
    }


    public CompilationUnit getGraph() {
        return loadGraph();
    }


    /**
     * synchronized locks only this instance, so two refs to the same path may both parse. The
     * value from getOrPutIfAbsent is returned rather than nuu, so callers get whatever unit the
     * map holds.
     */
    public synchronized CompilationUnit loadGraph() {
        try {
            CompilationUnit graph = cache.get(source.getPlatformNeutralPath());
            if (graph != null) {
                return graph;
            }
            ProjectLogger.severe("Parsing: " + source);
            AstConverter astConverter = new AstConverter(source);
            CompilationUnit nuu = astConverter.convert();
            // A null conversion is not cached, so the next call parses again.
            if (nuu == null)
                return null;
            return ThreadPools.getOrPutIfAbsent(cache, source.getPlatformNeutralPath(), nuu);
        } catch (Exception e) {
            ProjectLogger.fine(e.getMessage(), e);
        }
        return null;
    }


    @Override
    public CompilationUnit getContainer() {
        return loadGraph();
    }


    @Override
    public SourceFileSet getUnit() {
        return source;
    }


    @Override
    public int hashCode() {
        return source.hashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || !(obj instanceof ParsedSourceRef) || !source.equals(((ParsedSourceRef) obj).source))
            return false;
        return true;
    }


    public int compareSources(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        // The cast below is reached only when both objects have the same class name.
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        ParsedSourceRef other = (ParsedSourceRef) obj;

        if ((rc = CompareUtils.compare(this.source, other.source, 1)) != 0)
            return rc;
        return 0;
    }


    public synchronized CompilationUnit peekGraph() {
        return cache.get(source.getPlatformNeutralPath());
    }


    @Override
    public String getPath() {
        throw new UnsupportedOperationException();
    }


    @Override
    public int compareTo(Object o) {
        return compareSources((Ref<?>) o);
    }


    @Override
    public Object get() {
        return getGraph();
    }


    @Override
    public ProgramNode resolve() {
        return loadGraph();
    }


    @Override
    public ProgramNode peek() {
        return peekGraph();
    }


}
