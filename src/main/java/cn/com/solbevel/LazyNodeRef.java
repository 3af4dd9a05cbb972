/*
 * Serializable handle to a FunDecl that holds the node strongly until attach, then only through a
 * ReferenceFactory reference. When that reference is empty, it reloads the node with
 * FunDecl.fromCache by id and key. Identity, hashing and ordering all rest on the
 * FunctionDescriptor captured by attach, and lookups are synchronized on the instance.
 */
package cn.com.solbevel;

import java.lang.ref.Reference;

import org.jetbrains.annotations.NotNull;

import cn.com.solbevel.util.CompareUtils;
import cn.com.solbevel.util.SourceFileSet;

@SerializerAnnotation
public class LazyNodeRef implements SerializableRef {

    /**
     * Kept so a reloaded node can be given its enclosing module as parent.
     */
    private final CompilationUnit graph;

    /// lazy node cache.
    private transient Reference<FunDecl> cachedRef;
    /**
     * Strong reference from construction until attach sets it to null.
     */
    private FunDecl node;

    /// to retrieve node cache.
    private final Integer nodeId;
    private final String nodeName;

    /// references to "attached" node.
    private int index = -1;
    /**
     * Null until attach; hashCode, equals and compareNodes dereference it, so attach must run
     * before this ref is hashed, compared or ordered.
     */
    private FunctionDescriptor cachedInfo;
    private SourceLocation mode;


    public LazyNodeRef(FunDecl node) {
        this.graph = node.getEnclosingModule();

        this.cachedRef = ReferenceFactory.createReference(node);
        this.node = node;
        this.nodeId = node.getNodeId();
        this.nodeName = node.getKey();
    }


    public int getIndex() {
        return index;
    }


    /**
     * Must run once, while node is still set, because it reads node and then clears it. The stored
     * location is the primary meta's when it names the same place as the node's own location.
     */
    public void attach(int index) {
        cachedInfo = node.resolveFunMeta();
        SourceLocation location = node.getLocation();
        if (location.isSameLocation(cachedInfo.getPrimaryMeta()))
            location = cachedInfo.getPrimaryMeta();
        mode = location;
        this.index = index;
        this.node = null;
    }


    /**
     * Returns whether this reference has been attached.
     */
    public boolean isAttached() {
        return index >= 0;
    }


    public FunctionDescriptor getInfo() {
        return cachedInfo;
    }


    public FunDecl getNode() {
        return loadNode();
    }


    /**
     * Tries the strong reference, then the cached reference, and only then deserializes, counting
     * each deserialization. A loaded node is reparented and re-cached, while a null result is
     * returned without caching.
     */
    public synchronized FunDecl loadNode() {
        if (node != null)
            return node;
        if (cachedRef != null) {
            FunDecl nuu = cachedRef.get();
            if (nuu != null)
                return nuu;
        }
        Profiler.incrementCounter("NST Deserializations");
        FunDecl loaded = FunDecl.fromCache(nodeId, nodeName);
        if (loaded != null) {
            loaded.setParent(graph);
            cachedRef = ReferenceFactory.createReference(loaded);
        }
        return loaded;
    }


    /**
     * Never deserializes; returns null once the ref is attached and the cached reference has been
     * cleared.
     */
    public synchronized FunDecl peekNode() {
        if (node != null)
            return node;
        if (cachedRef != null)
            return cachedRef.get();
        return null;
    }


    public synchronized void clearCache() {
        if (cachedRef != null)
            cachedRef.clear();
    }


    @Override
    public String getPath() {
        throw new UnsupportedOperationException();
    }


    public Integer getNodeId() {
        return nodeId;
    }


    @Override
    public CompilationUnit getContainer() {
        return graph;
    }

    @Override
    public SourceFileSet getUnit() {
        return graph.getSourceFileSet();
    }

    @Override
    public SourceLocation getMode() {
        return mode;
    }


    @Override
    public int hashCode() {
        return cachedInfo.hashCode();
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // A ReferenceWrapper decides equality by comparing itself against its own target, which
        // keeps the two equals methods symmetric.
        if (obj instanceof ReferenceWrapper)
            return obj.equals(this);
        return obj instanceof LazyNodeRef && cachedInfo.equals(((LazyNodeRef) obj).cachedInfo);
    }


    public int compareNodes(@NotNull Ref<?> obj) {
        if (this == obj)
            return 0;

        int rc;
        if ((rc = CompareUtils.compare(getClass().getName(), obj.getClass().getName(), 1)) != 0)
            return rc;

        LazyNodeRef other = (LazyNodeRef) obj;

        if ((rc = CompareUtils.compare(this.cachedInfo, other.cachedInfo, 1)) != 0)
            return rc;
        return 0;
    }


    @Override
    public int compareTo(Object o) {
        return compareNodes((Ref) o);
    }

    @Override
    public Object get() {
        return getNode();
    }

    @Override
    public Language getNodeInfo() {
        return getInfo();
    }

    @Override
    public ProgramNode resolve() {
        return loadNode();
    }

    @Override
    public ProgramNode peek() {
        return peekNode();
    }


}
