/*
 * The base of every syntax-tree node. It holds the child list, the parent link, the start and end
 * position and a property map, and implements the tree operations all nodes share. Queries climb
 * the parent links: getRoot, getTypeInfo and getSymbolTable delegate upward until an override
 * answers, and the getEnclosing searches stop at the first ancestor of a given class. Copying runs
 * in two phases: cloneNode builds a node and, through copyFieldsTo, its copied subtree, and then
 * cloneChildren runs over the copy with the new root. register and unregister maintain the name
 * tables that subclasses expose through getMethodMap and getNodeMap, and the Traversable methods
 * map onto the child-list operations.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.FilePath;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Abstract syntax-tree node. Children form a singly linked list through firstChild, lastChild and
 * each child's nextSibling, with a back link to the parent. Optional tagged properties live in a
 * map that is null while empty.
 */
public abstract class SyntaxNode implements Traversable, Serializable, Cloneable, Iterable<SyntaxNode> {
    /**
     * Counts constructed nodes per concrete class name. It is static and shared by every instance,
     * and the LinkedHashMap keeps classes in the order they were first seen.
     */
    private static Map<String, NodeCounter> classCounters =
        new LinkedHashMap();
    /**
     * Set by appendChild, insertChild, replaceChild, adopt and copyFieldsTo; removeChild leaves it
     * in place.
     */
    private SyntaxNode parent;
    /**
     * firstChild and lastChild are either both null or both non-null, and appendChild uses
     * lastChild so it does not have to walk the list.
     */
    protected SyntaxNode firstChild;
    protected SyntaxNode lastChild;
    FilePath file;
    /**
     * The line doubles as a flag: -1 means the node has no position of its own, -2 means an
     * explicitly unknown one, and any other value is used as it stands.
     */
    protected int line;
    protected int column;
    /**
     * -1 when no end is known, in which case getSourceInfo builds a location with a start only.
     */
    protected int endLine;
    protected int endColumn;
    /**
     * Null until the first setProperty, and set back to null by removeProperty once it empties.
     */
    protected Map<PropertyKey, Object> properties;

    /**
     * The default for nodes without a method table, for which register and unregister skip
     * methods.
     */
    protected Map<String, MethodDeclaration[]> getMethodMap()
    {
        return null;
    }

    /**
     * register, unregister and lookupNamed use this result without a null check, so only
     * overriding nodes can hold fields or parameters.
     */
    protected <V extends MemberNode> Map<String, V> getNodeMap()
    {
        return null;
    }

    /**
     * Every constructor bumps the tally for the concrete class. An end line or end column of -1
     * means no end position is known.
     */
    public SyntaxNode(FilePath file, int line, int column)
    {
        // The tally is keyed by the runtime class name, so each subclass is counted separately.
        String name = getClass().getName();
        NodeCounter tally = classCounters.get(name);
        if (tally == null) {
            classCounters.put(name, tally = new NodeCounter());
        }
        tally.count += 1;

        this.line = -1;

        this.file = file;
        this.line = line;
        this.column = column;
        this.endLine = -1;
        this.endColumn = -1;
    }

    /**
     * A line of -1 means this node has no position of its own, so getSourceInfo falls back to the
     * nearest ancestor that has one.
     */
    public SyntaxNode()
    {
        String name = getClass().getName();
        NodeCounter tally = classCounters.get(name);
        if (tally == null) classCounters.put(name, tally = new NodeCounter());
        tally.count += 1;
        this.line = -1;
    }

    /**
     * With a null scope the node keeps line -1 and inherits its position from an ancestor.
     */
    public SyntaxNode(LocationInfo scope)
    {
        // Chaining to the no-argument constructor sets the class tally and line -1 before the
        // scope is applied.
        this();
        if (scope != null) {
            this.file = scope.getFile();
            this.line = scope.getLine();
            this.column = scope.getColumn();
            if (scope.isFromMacro())
                setProperty(fromMacroKey, Boolean.TRUE);
            this.endLine = scope.getEndLine();
            this.endColumn = scope.getEndColumn();
            // The auxiliary range is recorded only when the default file is known and an aux line
            // exists. Both of its first two values are the aux line.
            if ((SourceLocation.isKnownFile(scope.getDefaultFile())) &&
                (scope.getUnknownValue() != -1))
            {
                SourceLocation range =
                    new SourceLocation(
                    scope.getUnknownValue(), 
                    scope.getUnknownValue(), 
                    scope.getDefaultFile());
                setProperty(auxSourceInfoKey, range);
            }
        }
        this.parent = null;
    }

    /**
     * Copies the position only. Children and properties are copied separately by copyFieldsTo.
     */
    protected SyntaxNode(SyntaxNode copy)
    {
        // Chaining to the positional constructor also counts the copy in classCounters.
        this(copy.file, copy.line, copy.column);
        this.endLine = copy.endLine;
        this.endColumn = copy.endColumn;
    }

    /**
     * This clears the child's nextSibling but does not unlink the child from any previous parent's
     * list.
     */
    public void appendChild(SyntaxNode child)
    {
        // An empty list takes the child as both its first and its last entry.
        if (this.firstChild == null) {
            this.lastChild = child;
            this.firstChild = child;
        } else {
            this.lastChild.nextSibling = child;
            this.lastChild = child;
        }
        // Cleared so that a child moved from another list does not drag its old successors along.
        child.nextSibling = null;
        child.setParent(this);
    }

    /**
     * The child must be in this list; the search walks until it finds it. The removed child keeps
     * its parent and nextSibling fields.
     */
    public void removeChild(SyntaxNode child)
    {
        // When the head is removed and it was also the tail, the list becomes empty, so removing
        // the only child leaves firstChild and lastChild both null.
        if (child == this.firstChild) {
            this.firstChild = this.firstChild.nextSibling;
            if (this.firstChild == null) this.lastChild = null;
        } else {
            SyntaxNode prev = this.firstChild;
            while (prev.nextSibling != child) {
                prev = prev.nextSibling;
            }
            prev.nextSibling = child.nextSibling;
            // Removing the tail moves lastChild back to the predecessor.
            if (child == this.lastChild) this.lastChild = prev;
        }
    }

    /**
     * Each child loses its parent link, but the old children's nextSibling links are left as they
     * were.
     */
    public void clearChildren()
    {
        while (this.firstChild != null) {
            this.firstChild.setParent((SyntaxNode)null);
            this.firstChild = this.firstChild.nextSibling;
        }
        this.lastChild = (this.firstChild = null);
    }

    /**
     * nc takes oc's place in the list. If oc is not a child, nc only gets its parent set and is
     * not linked in.
     */
    public void replaceChild(SyntaxNode oc, SyntaxNode nc)
    {
        if (indexOfChild(oc) == -1) {
            nc.setParent(this);
            return;
        }
        nc.setParent(this);
        // The replaced node is detached from this parent, but its own nextSibling is left
        // unchanged.
        oc.setParent((SyntaxNode)null);
        if (oc == this.firstChild) {
            nc.nextSibling = this.firstChild.nextSibling;
            this.firstChild = nc;
            if (oc == this.lastChild) {
                this.lastChild = nc;
            }
        } else {
            SyntaxNode prev = this.firstChild;
            while ((prev != null) && (prev.nextSibling != oc)) {
                prev = prev.nextSibling;
            }
            // Here prev.nextSibling is oc, so nc inherits oc's successor.
            nc.nextSibling = prev.nextSibling.nextSibling;
            prev.nextSibling = nc;
            if (oc == this.lastChild)
                this.lastChild = nc;
        }
    }

    /**
     * sx is the position the child will take, from 0 to countChildren(). For sx = 2 the loop stops
     * on the second child and links the new child after it.
     */
    public void insertChild(SyntaxNode child, int sx)
    {
        if (sx != 0) {
            SyntaxNode tmp = this.firstChild;
            for (int i = 1; i < sx; i++) {
                tmp = tmp.nextSibling;
            }
            child.nextSibling = tmp.nextSibling;
            tmp.nextSibling = child;
            // Inserting after the tail makes the new child the tail and ends the list at it.
            if (tmp == this.lastChild) {
                this.lastChild = child;
                child.nextSibling = null;
            }
        } else {
            // At position 0 the child becomes the head, and on an empty list it is also the tail.
            child.nextSibling = this.firstChild;
            this.firstChild = child;
            if (this.lastChild == null)
                this.lastChild = child;
        }
        child.setParent(this);
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when sx >= countChildren(). A negative sx returns the
     * first child.
     */
    public SyntaxNode getChild(int sx)
    {
        // For sx = 0 the loop is skipped, so the first child is returned, or the exception is
        // thrown when there are no children.
        SyntaxNode tmp = this.firstChild;
        for (int i = 0; i < sx; i++) {
            if (tmp == null)
                throw new ArrayIndexOutOfBoundsException();
            tmp = tmp.nextSibling;
        }
        if (tmp == null)
            throw new ArrayIndexOutOfBoundsException();
        return tmp;
    }

    public boolean hasChildren()
    {
        return this.firstChild != null;
    }

    /**
     * Walks the whole list on every call, so the cost grows with the number of children.
     */
    public int countChildren() {
        int cnt = 0;
        SyntaxNode child = this.firstChild;
        while (child != null) {
            cnt++;
            child = child.nextSibling;
        }
        return cnt;
    }

    public Iterator<SyntaxNode> childIterator()
    {
        return new ChildIterator(this);
    }

    public Iterator<SyntaxNode> iterator()
    {
        return childIterator();
    }

    /**
     * Matches by identity, not equals.
     */
    public int indexOfChild(SyntaxNode child)
    {
        SyntaxNode tmp = this.firstChild;
        int cnt = 0;
        while (tmp != null) {
            if (child == tmp) return cnt;
            tmp = tmp.nextSibling;
            cnt++;
        }
        return -1;
    }

    public SyntaxNode getDirectParent()
    {
        return this.parent;
    }

    public void setParent(SyntaxNode parent) {
        this.parent = parent;
    }

    public SyntaxNode getFirstChild()
    {
        return this.firstChild;
    }

    public SyntaxNode getLastChild()
    {
        return this.lastChild;
    }

    public SyntaxNode getNextSibling()
    {
        return this.nextSibling;
    }

    /**
     * Asks each parent in turn. A node with no parent yields null here, so only an override can
     * supply a root.
     */
    public SyntaxCompilationUnit getRoot() {
        // The recursion climbs one parent per call until it reaches a node that overrides getRoot.
        SyntaxNode parent = getDirectParent();
        SyntaxCompilationUnit sr = parent == null ? null : 
                parent.getRoot();
        return sr;
    }

    public Language2 getResolver()
    {
        return getRoot().getLanguage();
    }

    /**
     * The search includes this node itself.
     */
    public SourceClass getEnclosingMethod()
    {
        // Includes this node in the search, as getEnclosingBlock and getEnclosingMember do.
        SyntaxNode par = this;
        while (par != null) {
            if ((par instanceof SourceClass)) {
                return (SourceClass)par;
            }
            par = par.getDirectParent();
        }
        return null;
    }

    public AbstractLabeledNode getEnclosingBlock()
    {
        SyntaxNode par = this;
        while (par != null) {
            if ((par instanceof AbstractLabeledNode)) {
                return (AbstractLabeledNode)par;
            }
            par = par.getDirectParent();
        }
        return null;
    }

    /**
     * Stops at the first AbstractLabeledNode. If one lies between this node and a
     * MethodInvocation, the result is null.
     */
    public MethodInvocation getEnclosingScope()
    {
        SyntaxNode par = this;
        while (par != null) {
            if ((par instanceof MethodInvocation))
                return (MethodInvocation)par;
            if ((par instanceof AbstractLabeledNode))
                return null;
            par = par.getDirectParent();
        }
        return null;
    }

    /**
     * Unlike the other searches, this starts at the parent, so a CodeBlock never returns itself.
     */
    public CodeBlock getEnclosingStatement()
    {
        SyntaxNode par = getDirectParent();
        while (par != null) {
            if ((par instanceof CodeBlock)) {
                return (CodeBlock)par;
            }
            par = par.getDirectParent();
        }
        return null;
    }

    public MethodDeclaration getEnclosingMember()
    {
        SyntaxNode par = this;
        while (par != null) {
            if ((par instanceof MethodDeclaration)) {
                return (MethodDeclaration)par;
            }
            par = par.getDirectParent();
        }
        return null;
    }

    /**
     * Delegates upward, so the topmost node must override it.
     */
    public Dialect getTypeInfo() {
        return getDirectParent().getTypeInfo();
    }

    /**
     * The class pool that names bind against, asked of the parent; null at a root, which holds none.
     */
    public ClassPool getSymbolTable() {
        return getDirectParent() != null ? getDirectParent().getSymbolTable() : null;
    }

    public boolean hasAncestor(SyntaxNode node) {
        // Starts at the parent, so a node is never its own ancestor.
        SyntaxNode par = getDirectParent();
        while (par != null) {
            if (par == node) return true;
            par = par.getDirectParent();
        }
        return false;
    }

    /**
     * Returns the nearest MemberNode whose direct parent is a SyntaxCompilationUnit.
     */
    public MemberNode getNamedNode()
    {
        // Because the check includes this node, a top-level member returns itself, and members
        // nested deeper are passed over on the way up.
        SyntaxNode par = this;
        while (par != null) {
            if (((par instanceof MemberNode)) && ((par.getDirectParent() instanceof SyntaxCompilationUnit)))
                return (MemberNode)par;
            par = par.getDirectParent();
        }
        return null;
    }

    /**
     * Uses the line and column of the nearest node with line != -1. A line of -2 means an
     * explicitly unknown location. Returns null if no node in the chain has a line.
     */
    public SourceLocation getSourceInfo() {
        SyntaxNode node = this;
        while (node != null) {
            if (node.line != -1) {
                if (node.line == -2)
                    return UnknownSourceLocation.INSTANCE;
                // The end position and the macro flag always come from this node, even when the
                // start comes from an ancestor.
                if (this.endLine != -1) {
                    return new SourceLocation(node.line, node.column, 
                        this.endLine, this.endColumn, node.file, 
                        isFromMacro());
                }

                return new SourceLocation(node.line, node.column, 
                    node.file, isFromMacro());
            }

            node = node.getDirectParent();
        }
        return null;
    }

    public SourceLocation getAuxSourceInfo()
    {
        return getProperty(auxSourceInfoKey);
    }

    public boolean hasSourceFile()
    {
        // Checks this node's own file only, never an ancestor's.
        return SourceLocation.isKnownFile(this.file);
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setLocation(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public void setEndLine(int endLine) {
        this.endLine = endLine;
    }

    /**
     * Unlike the LocationInfo constructor, this leaves the macro tag and the auxiliary range
     * alone, and scope must not be null.
     */
    public void setParseInfo(LocationInfo scope) {
        this.file = scope.getFile();
        this.line = scope.getLine();
        this.column = scope.getColumn();
        this.endLine = scope.getEndLine();
        this.endColumn = scope.getEndColumn();
    }

    public void setSourceInfo(SourceLocation sr) {
        // A null location is ignored, and the current position is kept.
        if (sr == null) return;
        this.file = sr.getFile();
        this.line = sr.getLine();
        this.column = sr.getColumn();
        this.endLine = sr.getEndLine();
        this.endColumn = sr.getEndColumn();
    }

    public int getLine()
    {
        return this.line;
    }

    public int getColumn()
    {
        return this.column;
    }

    public int getEndLine()
    {
        return this.endLine;
    }

    public int getEndColumn()
    {
        return this.endColumn;
    }

    /**
     * The writer is flushed but not closed, so the stream stays open for the caller. An
     * IOException is rethrown unchecked.
     */
    public void dumpTo(OutputStream o)
    {
        try {
            // Without a charset argument, OutputStreamWriter encodes with the platform default
            // charset.
            Writer w = new OutputStreamWriter(o);
            dumpTree(' ', w);
            w.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void dumpTree(char indent, Writer w)
            throws IOException
    {
        // The root line gets one indent char, and each deeper level adds one more.
        dumpNode(new String(new char[] { indent }), indent, 
            this, w);
    }

    private static void dumpNode(String n, char indent, SyntaxNode node, Writer w)
            throws IOException
    {
        // A null node prints as [null] and has no children to visit.
        w.write(n + (node == null ? "[null]" : node.toString()) + 
            "\n");
        if (node != null) {
            for (SyntaxNode child = node.firstChild; child != null; 
                    child = child.nextSibling)
                dumpNode(n + indent, indent, child, w);
        }
    }

    /**
     * Shows the simple class name after the resolved source position.
     */
    public String toString() {
        // For a.b.CodeBlock the shown name is CodeBlock, and a name without a dot is kept whole.
        String className = getClass().getName();
        if (className.indexOf('.') >= 0)
            className = className.substring(className.lastIndexOf('.') + 1);
        return "[" + getSourceInfo() + "] " + className;
    }

    /**
     * Builds a copy of this node together with its subtree; copiedRoot is the root of the whole
     * copy being made.
     */
    protected abstract SyntaxNode cloneNode(SyntaxNode copiedRoot);

    /**
     * The second clone pass, which runs on the tree that has already been copied.
     */
    protected abstract void cloneChildren(SyntaxNode copiedRoot);

    /**
     * Deep-copies the children through each child's cloneNode and links them to copy. Only
     * properties whose tag is enabled are copied. Their values are shared with the original, not
     * copied.
     */
    protected void copyFieldsTo(SyntaxNode copiedRoot, SyntaxNode copy)
    {
        SyntaxNode child = this.firstChild;
        if (child != null) {
            // The first copy sets both ends of the list, and each later copy is linked after
            // lastChild, so the order is preserved.
            SyntaxNode chCopy = child.cloneNode(copiedRoot);
            copy.lastChild = (copy.firstChild = chCopy);
            copy.lastChild.setParent(copy);

            for (child = child.nextSibling; child != null; 
                    child = child.nextSibling) {
                copy.lastChild.nextSibling = (chCopy = child.cloneNode(copiedRoot));
                copy.lastChild = chCopy;
                copy.lastChild.setParent(copy);
            }
        }

        if (this.properties != null) {
            // Each copy gets a fresh map, so adding or removing properties on the copy does not
            // affect the original.
            copy.properties = new SmallMap();
            Iterator i = this.properties.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry entry = (Map.Entry)i.next();
                PropertyKey key = (PropertyKey)entry.getKey();
                Object value = entry.getValue();
                if (!key.isEnabled())
                    continue;
                copy.properties.put(key, value);
            }
        }
    }

    protected void cloneAllChildren(SyntaxNode copiedRoot)
    {
        // Passes copiedRoot unchanged to every direct child; deeper levels are reached only if
        // each child's cloneChildren recurses.
        for (SyntaxNode child = this.firstChild; child != null; 
                child = child.nextSibling)
            child.cloneChildren(copiedRoot);
    }

    /**
     * Works in two passes. cloneNode builds the copied tree first, then cloneChildren runs on it
     * with the new root passed as copiedRoot.
     */
    public Object clone()
    {
        // this is the copiedRoot for the first pass, and the new copy becomes the copiedRoot for
        // the second.
        SyntaxNode root = cloneNode(this);
        root.cloneChildren(root);
        return root;
    }

    /**
     * Methods are kept as an array per name so that overloads coexist. Each registration allocates
     * an array one longer, so a second "f" gives length 2. Types are keyed by their original name
     * when one is present. A same-named type or field replaces the earlier entry. If getMethodMap
     * returns null, methods are ignored.
     */
    protected void register(MemberNode node) {
        String name = node.getMemberName();
        if ((node instanceof MethodDeclaration)) {
            Map mMap = getMethodMap();
            if (mMap == null) return;
            MethodDeclaration[] nodes = 
                (MethodDeclaration[])mMap.get(name);
            // A first registration starts from an empty array, which gives length 1.
            if (nodes == null) nodes = new MethodDeclaration[0];
            MethodDeclaration[] moreNodes = 
                new MethodDeclaration[nodes.length + 1];
            System.arraycopy(nodes, 0, moreNodes, 0, nodes.length);
            moreNodes[nodes.length] = ((MethodDeclaration)node);
            // A new array is stored each time, so arrays handed out earlier stay unchanged.
            mMap.put(name, moreNodes);
        } else if (((node instanceof ParameterDeclaration)) || 
                ((node instanceof FieldDeclaration))) {
            String usedName = name;

            if ((node instanceof ParameterDeclaration)) {
                // A parameter with an original name is keyed by that name; otherwise its member
                // name is used.
                usedName = ((ParameterDeclaration)node).getOriginalName();
                if (usedName == null) usedName = name;

            }

            Map nodeMap = getNodeMap();
            if (nodeMap.containsKey(usedName)) {
            }
            nodeMap.put(usedName, node);
        }
    }

    /**
     * Removes a method by identity. If node is absent from an array of length 2, writing the
     * second survivor overflows the length-1 array, and the original array is kept. A lone entry
     * under the name is dropped without comparing it to node.
     */
    protected void unregister(MemberNode node)
    {
        String name = node.getMemberName();
        if ((node instanceof MethodDeclaration)) {
            Map mMap = getMethodMap();
            if (mMap == null) return;
            MethodDeclaration[] nodes = 
                (MethodDeclaration[])mMap.get(name);

            // Nothing is registered under the name, so there is nothing to remove.
            if ((nodes == null) || (nodes.length == 0))
                return;
            if (nodes.length > 1) {
                MethodDeclaration[] moreNodes = 
                    new MethodDeclaration[nodes.length - 1];
                try {
                    // For example, removing f2 from [f1, f2] copies f1 into slot 0 and skips f2,
                    // which gives [f1].
                    int cx = 0;
                    for (int i = 0; i < nodes.length; i++) {
                        if (nodes[i] != node) {
                            moreNodes[(cx++)] = nodes[i];
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    moreNodes = nodes;
                }
                mMap.put(name, moreNodes);
            } else {
                mMap.remove(name);
            }
        } else {
            String usedName = name;
            // Uses the same key choice as register, so the entry that register added is the one
            // removed.
            if ((node instanceof ParameterDeclaration)) {
                usedName = ((ParameterDeclaration)node).getOriginalName();
                if (usedName == null) usedName = name;
            }
            Map nodeMap = getNodeMap();
            if (!nodeMap.containsKey(usedName)) {
            }
            nodeMap.remove(usedName);
        }
    }

    protected MemberNode lookupNamed(String name) {
        // Looks only in this node's own table and consults no parent scope.
        return getNodeMap().get(name);
    }

    /**
     * Returns the nearest NameScope ancestor, excluding this node.
     */
    public NameScope getParent()
    {
        SyntaxNode node = getDirectParent();
        while (node != null) {
            if ((node instanceof NameScope)) {
                return (NameScope)node;
            }
            node = node.getDirectParent();
        }
        return null;
    }

    public abstract <P, R> R accept(SyntaxNodeVisitor<P, R> visitor, P arg);

    public <P, R> void acceptChildren(SyntaxNodeVisitor<P, R> visitor, P arg)
    {
        // Visits only the direct children, in list order; going deeper is left to the visitor.
        SyntaxNode child = this.firstChild;
        while (child != null) {
            child.accept(visitor, arg);
            child = child.nextSibling;
        }
    }

    /**
     * A resolved UnresolvedLocation is replaced by its resolved value. An unresolved one is
     * returned as stored.
     */
    public <T> T getProperty(PropertyKey<T> key)
    {
        if (this.properties == null) return null;
        Object ret = this.properties.get(key);
        if ((ret instanceof UnresolvedLocation)) {
            UnresolvedLocation data = 
                (UnresolvedLocation)ret;
            if (data.isResolved())
                return (T)data.getResolved();
        }
        return (T)ret;
    }

    public <T> void setProperty(PropertyKey<T> key, T o)
    {
        // Created lazily, so nodes without properties carry no map.
        if (this.properties == null)
            this.properties = new SmallMap();
        this.properties.put(key, o);
    }

    /**
     * The map is dropped once empty, so a null properties field means the node has no properties.
     */
    public <T> T removeProperty(PropertyKey<T> key)
    {
        if (this.properties == null) return null;
        Object ret = this.properties.remove(key);
        if (this.properties.isEmpty()) this.properties = null;
        return (T)ret;
    }

    public FilePath getFile()
    {
        return this.file;
    }

    /**
     * True when this node or any ancestor carries the macro tag.
     */
    public boolean isFromMacro()
    {
        // Checks this node first and then walks the parents up to the root; the first tagged node
        // makes the answer true.
        if (getProperty(fromMacroKey) != null) return true;
        SyntaxNode node = this.parent;
        while (node != null) {
            if (node.getProperty(fromMacroKey) != null) return true;
            node = node.getDirectParent();
        }
        return false;
    }

    /**
     * Returns the field itself or null, not a copy, so changes made through it bypass the emptying
     * rule of removeProperty.
     */
    public Map<PropertyKey, Object> getProperties() {
        return this.properties; }

    /**
     * The next child of the same parent, null at the tail; appendChild, insertChild and
     * replaceChild maintain it.
     */
    protected SyntaxNode nextSibling;
    /**
     * Both keys are shared by all nodes, and copyFieldsTo copies their values only while the key
     * is enabled.
     */
    private static final PropertyKey<Boolean> fromMacroKey = new PropertyKey("FROM_MACRO");
    private static final PropertyKey<SourceLocation> auxSourceInfoKey =
        new PropertyKey("AUX-SOURCEINFO");

    /**
     * Does nothing here; subclasses may override begin and end.
     */
    public void begin() {
    }

    public void end() {
    }

    /**
     * Sets only the parent link; the list is built by addChild. node must be a SyntaxNode.
     */
    public void adopt(Traversable node) {
        setParent((SyntaxNode)node);
    }

    public Traversable getParentNode() {
        return getDirectParent();
    }

    /**
     * seq is ignored and the child is always appended.
     */
    public void addChild(Traversable node, int seq) {
        appendChild((SyntaxNode)node);
    }

    public Traversable getChildAt(int index) {
        // Follows the same bounds rules as getChild, including the exception for an index past the
        // end.
        return getChild(index);
    }

    public int childCount() {
        // Walks the whole list, as countChildren does.
        return countChildren();
    }
}
