/*
 * Provides the base for syntax tree nodes: parent links, source locations, two attribute maps,
 * child access and copying. Each subclass supplies its own AstAttributes holder through initFields
 * and getInfo; that holder keeps the parent, index, location, serializable attributes and a cached
 * child list. A transient map holds attributes that are not serialized. Navigation walks parent
 * links upward, and most mutators end in notifyChanged, which reaches the FunDecl root through the
 * same links.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

@NodeDataInclude
public abstract class ProgramNode implements LocationInfo, Serializable, Cloneable {
    /**
     * Keys for the macro flag and for an auxiliary source location, both kept in the holder's
     * serializable map.
     */
    private static final SerialTagged<Boolean> macroFlagKey = new SerialTagged<>(Marker.FROM_MACRO);
    private static final SerialTagged<SourceLocation> auxLocationKey = new SerialTagged<>(Marker.AUX_SOURCE_INFO);
    /**
     * Annotations are kept in the transient map under this key, so they are not part of the
     * serialized attributes.
     */
    private static final PlainTagged<Set<ResolvedType>> annotationsKey = new PlainTagged<>(Marker.FORTIFY_SOURCE_ANNOTATIONS);
    /**
     * Shared by every node without annotations; addAnnotation gives each node its own set instead
     * of adding here.
     */
    private static final Set<ResolvedType> EMPTY_ANNOTATIONS = new CompactSet<>();
    private transient Map<Marker, Object> attributes;

    public abstract AstAttributes getInfo();

    /**
     * Starts with index -1 and a location built from the given line, column and file.
     */
    public ProgramNode(FilePath file, int line, int column) {
        this.initialize();
        this.getInfo().setLocation(new SourceLocation(line, column, file));
    }

    public ProgramNode(LocationInfo scope) {
        this.initialize();
        // A null scope leaves the location unset, so getLocation falls back to an ancestor's.
        if (scope != null) {
            this.copyLocationFrom(scope);
            if (scope.getDefaultFile() != FilePath.UNKNOWN && scope.getUnknownValue() != -1) {
                SourceLocation location = new SourceLocation(scope.getUnknownValue(), scope.getUnknownValue(), scope.getDefaultFile());
                this.setSerializableAttribute(auxLocationKey, location);
            }
        }

    }

    private void initialize() {
        // initFields must run first because getInfo returns the holder it creates.
        this.initFields();
        this.getInfo().setIndex(-1);
        this.getInfo().setAttributeMap(Maps.newLinkedHashMap());
        this.attributes = Maps.newLinkedHashMap();
    }

    protected abstract void initFields();

    /**
     * Does not call initFields, so a subclass holder stays unset until supplied some other way,
     * for example through setInfo.
     */
    protected ProgramNode() {
        this.attributes = Maps.newLinkedHashMap();
    }

    @Marker2
    public ProgramNode getParent() {
        return this.getInfo().getNode();
    }

    public void setParent(ProgramNode parent) {
        this.getInfo().setNode(parent);
    }

    public void attachToParent(ProgramNode parent) {
        if (this.getParent() != null) {
            boolean isLong = this instanceof LongLiteral;
        }

        // Attaching under a tree with a FunDecl root first checks the whole subtree.
        // NodeConsistencyChecker throws IllegalStateException if a node with a nonnegative index
        // is not the one the root registers under that index. FunDecl nodes and null parents skip
        // the check.
        if (parent != null && !(this instanceof FunDecl)) {
            FunDecl root = parent.getRoot();
            if (root != null) {
                this.accept(new NodeConsistencyChecker(this, root), null);
            }
        }

        // With a null parent, the notification below finds no root, since getRoot goes through the
        // parent link just cleared.
        this.getInfo().setNode(parent);
        if (!(parent instanceof CompilationUnit)) {
            this.notifyChanged();
        }

    }

    public int getIndex() {
        return this.getInfo().getIndex();
    }

    @Marker2
    public CompilationUnit getEnclosingModule() {
        // Delegates to the parent; with no parent it throws NullPointerException unless a subclass
        // answers directly.
        return this.getParent().getEnclosingModule();
    }

    public Language2 getSymbolScope() {
        FunDecl root = this.getRoot();
        // Uses the function root's language when there is a root, otherwise the module's.
        return root != null ? root.getLanguage() : this.getEnclosingModule().getLanguage();
    }

    @Marker2
    public Statement getEnclosingStatement() {
        // The walk starts at this node, so a statement returns itself.
        for(ProgramNode ks = this; ks != null; ks = ks.getParent()) {
            if (ks instanceof Statement) {
                return (Statement)ks;
            }
        }

        return null;
    }

    public FunctionCall getEnclosingCall() {
        for(ProgramNode ks = this; ks != null; ks = ks.getParent()) {
            if (ks instanceof FunctionCall) {
                return (FunctionCall)ks;
            }

            // The search stops at the first statement, so a call outside the current statement is
            // never returned.
            if (ks instanceof Statement) {
                return null;
            }
        }

        return null;
    }

    public Block getEnclosingBody() {
        // The walk starts at the parent, so a Block never returns itself.
        for(ProgramNode ks = this.getParent(); ks != null; ks = ks.getParent()) {
            if (ks instanceof Block) {
                return (Block)ks;
            }
        }

        return null;
    }

    @Nullable
    public FunDecl getRoot() {
        // Recurses up the parent chain; a chain that ends without an answer yields null.
        return this.getParent() != null ? this.getParent().getRoot() : null;
    }

    /**
     * Counts a node as its own ancestor. isDescendantOf starts at the parent and so never matches
     * the node itself.
     */
    public boolean isAncestorOf(ProgramNode other) {
        ProgramNode ancestor = other;

        do {
            if (ancestor == this) {
                return true;
            }
        } while((ancestor = ancestor.getParent()) != null);

        return false;
    }

    public boolean isDescendantOf(ProgramNode other) {
        for(ProgramNode ks = this.getParent(); ks != null; ks = ks.getParent()) {
            if (ks == other) {
                return true;
            }
        }

        return false;
    }

    public Declaration getEnclosingDeclaration() {
        for(ProgramNode ks = this; ks != null; ks = ks.getParent()) {
            // Only a declaration directly under a CompilationUnit counts; nested declarations are
            // passed over.
            if (ks instanceof Declaration && ks.getParent() instanceof CompilationUnit) {
                return (Declaration)ks;
            }
        }

        assert false;

        return null;
    }

    public SourceLocation getLocation() {
        // Takes the nearest stored location on this node or an ancestor, but marks it with this
        // node's own macro state.
        for(ProgramNode current = this; current != null; current = current.getParent()) {
            if (current.getInfo().getLocation() != null) {
                return current.getInfo().getLocation().withFlag(this.isMacroExpanded());
            }
        }

        return null;
    }

    public SourceLocation getStoredLocation() {
        return this.getSerializableAttribute(auxLocationKey);
    }

    public boolean isFlagged() {
        return this.getInfo().getLocation().hasFile();
    }

    public void setLine(int line) {
        this.getInfo().setLocation(this.getInfo().getLocation().withLine(line));
        this.notifyChanged();
    }

    public void setColumn(int column) {
        this.getInfo().setLocation(this.getInfo().getLocation().withColumn(column));
        this.notifyChanged();
    }

    public void setLength(int length) {
        // A length of zero or less leaves the end line unchanged; notifyChanged runs either way.
        if (length > 0) {
            this.getInfo().setLocation(this.getInfo().getLocation().withEndLine(length));
        }

        this.notifyChanged();
    }

    public void setIndent(int endColumn) {
        SourceLocation location = this.getInfo().getLocation();
        this.getInfo().setLocation(location.withColumnSpan(location.getColumn(), endColumn));
        this.notifyChanged();
    }

    public boolean isVerbatim() {
        // Looks only at this node's own location; locations inherited from ancestors are not
        // consulted.
        return this.getInfo().getLocation() != null && this.getInfo().getLocation().hasEndLine() ? true : false;
    }

    /**
     * Lists simple class names from this node upward, one per line, each indented by four spaces.
     * The list includes stopAt and ends there, at a node without a parent, or at a node that is
     * its own parent.
     */
    public String describeAncestry(ProgramNode stopAt) {
        StringBuffer buffer = new StringBuffer();
        ProgramNode cur = this;

        while(true) {
            buffer.append("    ").append(cur.getClass().getSimpleName()).append("\n");
            if (cur != stopAt) {
                ProgramNode parent = cur.getParent();
                if (parent != null && parent != cur) {
                    cur = parent;
                    continue;
                }
            }

            return buffer.toString();
        }
    }

    public String getVerboseDump() {
        return this.render(true, true);
    }

    public String getDump() {
        return this.render(false, true);
    }

    /**
     * verbose turns on type parameters and withLabels turns on labels in the TextDumper output.
     */
    public String render(boolean verbose, boolean withLabels) {
        TextDumper dumper = new TextDumper(this);
        dumper.setShowLabels(withLabels);
        dumper.setShowTypeParams(verbose);
        StringWriter out = new StringWriter();
        dumper.writeTo(out);
        return out.toString();
    }

    @Override
    public String toString() {
        String name = this.getClass().getName();
        // a.b.Foo prints as Foo. getLocation must not return null here.
        if (name.indexOf('.') >= 0) {
            name = name.substring(name.lastIndexOf('.') + 1);
        }

        return "[" + this.getLocation().getShortLocation() + "] " + name;
    }

    protected void registerLabeled(Declaration ks) {
        String id = ks.getBaseName();

        assert id != null;

        // Only variable and field declarations are passed to putLabel, which does nothing in this
        // class; findKind likewise returns null here.
        if (ks instanceof VariableDeclaration || ks instanceof FieldDecl) {
            this.putLabel(id, ks);
        }

        this.notifyChanged();
    }

    protected Declaration findKind(String symbolName) {
        return null;
    }

    protected void putLabel(String key, Declaration val) {
    }

    public KindResolver getEnclosingScope() {
        // The walk starts at the parent, so a KindResolver does not find itself.
        for(ProgramNode ks = this.getParent(); ks != null; ks = ks.getParent()) {
            if (ks instanceof KindResolver) {
                return (KindResolver)ks;
            }
        }

        return null;
    }

    public <P, R> R accept(NodeVisitor<P, R> visitor, P data) {
        return visitor.visit(this, data);
    }

    public <P, R> void acceptChildren(NodeVisitor<P, R> visitor, P data) {
        for(int i = 0; i < this.getChildCount(); ++i) {
            ProgramNode child = this.getChild(i);

            assert child != null;

            // The null check keeps a missing child from failing when assertions are disabled.
            if (child != null) {
                child.accept(visitor, data);
            }
        }

    }

    @Marker2
    public synchronized <T extends Serializable> T getSerializableAttribute(SerialTagged<T> key) {
        if (key == null) {
            return null;
        } else {
            Marker markerKey = key.getMarker();
            Serializable value = this.getInfo().getAttributeMap().get(markerKey);
            // An absent entry yields the key's default value rather than null.
            return value == null ? key.getValue() : (T) value;
        }
    }

    public synchronized <T> T getObjectAttribute(PlainTagged<T> key) {
        if (key == null) {
            return null;
        } else {
            Marker markerKey = key.getMarker();
            // Reads the transient map, not the holder's map used by getSerializableAttribute.
            Object value = this.attributes.get(markerKey);
            return value == null ? key.getValue() : (T) value;
        }
    }

    public synchronized <T extends Serializable> void setSerializableAttribute(SerialTagged<T> key, T value) {
        if (key == null) {
            return;
        } else {
            // Setting null removes the entry, and the removal notifies the root.
            if (value == null) {
                this.removeSerializableAttribute(key);
            } else {
                this.getInfo().getAttributeMap().put(key.getMarker(), value);
                this.notifyChanged();
            }

        }
    }

    public synchronized <T> void setObjectAttribute(PlainTagged<T> key, T value) {
        if (key == null) {
            return;
        } else {
            // Unlike the serializable setter, this one never calls notifyChanged.
            if (value == null) {
                this.removeObjectAttribute(key);
            } else {
                this.attributes.put(key.getMarker(), value);
            }

        }
    }

    public synchronized <T extends Serializable> T removeSerializableAttribute(SerialTagged<T> key) {
        if (key == null) {
            return null;
        } else {
            Marker markerKey = key.getMarker();
            // Notifies even when nothing was stored under the key.
            Serializable oldValue = this.getInfo().getAttributeMap().remove(markerKey);
            this.notifyChanged();
            return (T) oldValue;
        }
    }

    public synchronized <T> T removeObjectAttribute(PlainTagged<T> key) {
        if (key == null) {
            return null;
        } else {
            Marker markerKey = key.getMarker();
            return (T) this.attributes.remove(markerKey);
        }
    }

    public boolean isMacroExpanded() {
        // A node counts as macro expanded if it or any ancestor carries the macro flag.
        return this.getSerializableAttribute(macroFlagKey) != null || this.getInfo().getNode() != null && this.getInfo().getNode().isMacroExpanded();
    }

    public abstract ProgramNode getChild(int i);

    public abstract int getChildCount();

    public abstract int indexOfChild(ProgramNode ks);

    public void addChild(ProgramNode child) {
        // Rejects additions with NodeException unless a subclass overrides this method.
        throw new NodeException(this, "Children not allowed in " + this.getClass().toString());
    }

    public abstract ProgramNode copyNode();

    protected synchronized void copyAttributesTo(ProgramNode to) {
        // The target gets a new map holding the same values, so later puts on either node do not
        // affect the other. Transient attributes are not copied.
        to.getInfo().setAttributeMap(Maps.newLinkedHashMap(this.getInfo().getAttributeMap()));
        to.notifyChanged();
    }

    public abstract void replaceChild(ProgramNode ks, ProgramNode ks1);

    public Set<ResolvedType> getAnnotations() {
        Set<ResolvedType> type = this.getObjectAttribute(annotationsKey);
        return type != null ? type : EMPTY_ANNOTATIONS;
    }

    public void addAnnotation(ResolvedType annotation) {
        Set<ResolvedType> s = this.getObjectAttribute(annotationsKey);
        if (s == null) {
            // The set is created on first use and stored before the add, so the add lands in the
            // stored set.
            this.setObjectAttribute(annotationsKey, s = new CompactSet<>());
        }

        s.add(annotation);
        this.notifyChanged();
    }

    public boolean isMarker() {
        return false;
    }

    public synchronized Ref<? extends ProgramNode> getChildList() {
        // Built once and cached in the holder. Attached nodes get a reference from their root's
        // wrapNode, detached ones get a ValueRef, and attaching later does not rebuild it.
        if (this.getInfo().getNodeList() == null) {
            FunDecl root = this.getRoot();
            if (root != null) {
                this.getInfo().setNodeList(root.wrapNode(this));
            } else {
                this.getInfo().setNodeList(new ValueRef(this));
            }

            this.notifyChanged();
        }

        return this.getInfo().getNodeList();
    }

    public static <N extends ProgramNode> Ref<N> childrenOf(N node) {
        // The double cast only retypes the cached reference to the caller's node type.
        return (Ref<N>)(Ref)node.getChildList();
    }

    public static <T extends ProgramNode> ValueHandle<T> createRef(T node) {
        return new StrongRef<>(node);
    }

    public static <N extends ProgramNode> Ref<N> childrenView(N node, boolean rawView) {
        Ref ref = childrenOf(node);
        // rawView wraps the reference together with the node's printed form.
        return rawView ? new ReferenceWrapper<>(ref, IdentifiedSymbol.printNode(node)) : ref;
    }

    public void notifyChanged() {
        // Changes reach only the root, found through parent links; a detached node notifies
        // nobody.
        FunDecl root = this.getRoot();
        if (root != null) {
            root.notifyChanged();
        }
    }

    public void resetAttributes() {
        // Drops only the transient attributes; the serializable map is kept.
        this.attributes = Maps.newLinkedHashMap();
    }

    @Override
    public Object clone() {
        return this.copyNode();
    }

    @Override
    public FilePath getDefaultFile() {
        // These absent values are what the LocationInfo constructor tests before copying an auxiliary
        // location.
        SourceLocation location = this.getStoredLocation();
        return location != null ? location.getFile() : FilePath.UNKNOWN;
    }

    @Override
    public int getUnknownValue() {
        // -1 means no auxiliary location is stored.
        SourceLocation location = this.getStoredLocation();
        return location != null ? location.getLine() : -1;
    }

    @Override
    public boolean isFromMacro() {
        return this.isMacroExpanded();
    }

    @Override
    public FilePath getFile() {
        return this.getInfo().getLocation() == null ? null : this.getInfo().getLocation().getFile();
    }

    @Override
    public int getLine() {
        return this.getInfo().getLocation() == null ? -1 : this.getInfo().getLocation().getLine();
    }

    @Override
    public int getColumn() {
        return this.getInfo().getLocation() == null ? -1 : this.getInfo().getLocation().getColumn();
    }

    @Override
    public int getEndLine() {
        // Missing end positions read as 0, while missing start positions read as -1.
        return this.getInfo().getLocation() == null ? 0 : this.getInfo().getLocation().getEndLine();
    }

    @Override
    public int getEndColumn() {
        return this.getInfo().getLocation() == null ? 0 : this.getInfo().getLocation().getEndColumn();
    }

    public void copyLocationFrom(LocationInfo other) {
        // A SourceLocation is used as is; any other LocationInfo is converted first.
        if (other instanceof SourceLocation) {
            this.setLocation((SourceLocation)other);
        } else {
            this.setLocation(new SourceLocation(other));
        }

    }

    public void setLocation(SourceLocation location) {
        if (this.getInfo().getLocation() != location) {
            if (this.getInfo().getLocation() != null && location.getEndLine() <= 0 && location.getLine() == this.getInfo().getLocation().getLine()) {
                location = location.withEndLine(this.getInfo().getLocation().getEndLine());
            }

            this.getInfo().setLocation(location);
            // A macro location sets the macro flag; a later non-macro location does not clear it.
            if (location.isFromMacro()) {
                this.setSerializableAttribute(macroFlagKey, true);
            }

            this.notifyChanged();
        }
    }
}
