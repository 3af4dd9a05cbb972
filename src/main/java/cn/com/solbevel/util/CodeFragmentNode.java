/*
 * Records a span of source code (start and end line and column) with a name, description, kind of
 * fragment and kind of occurrence, plus child and reference lists that link nodes into a graph.
 * Positions come either from explicit numbers or from a ProgramNode's location, and the file path
 * is attached afterwards through setFilePath. Three comparisons of decreasing strictness are
 * offered: equals with hashCode over all descriptive fields, equalsIgnoringDescription, and
 * sameLocation. The visited and resolved flags are plain state for whatever walks the graph; no
 * method here acts on them.
 */
package cn.com.solbevel.util;

import cn.com.solbevel.ProgramNode;

import java.util.ArrayList;
import java.util.List;

class CodeFragmentNode {
    /**
     * Source of the positions when the node is built from a ProgramNode. getContext and
     * getAnalysisContext both read this one field, and both setters write it.
     */
    private ProgramNode context;
    private int lineStart;
    private int lineEnd;
    private int columnStart;
    private int columnEnd;
    private String name;
    private String description;
    private NodeType nodeType;
    private OccurrenceType occurrenceType;
    /**
     * Both lists start empty and are handed out live, so callers add links by changing the
     * returned list; neither list takes part in equals, hashCode or toString.
     */
    private List<CodeFragmentNode> childNodes;
    private List<CodeFragmentNode> referenceNodes;
    /**
     * No constructor sets this, so it stays null until setFilePath; two null paths count as equal
     * in every comparison method.
     */
    private FilePath filePath;
    /**
     * Both flags start false and are left out of equality and hashing, so marking a node during a
     * traversal never changes how it compares.
     */
    private boolean visited;
    private boolean resolved;

    /**
     * Note the argument order: start line, start column, end line, end column. The occurrence type
     * may be null; the shorter constructors pass null when they have none.
     */
    public CodeFragmentNode(int lineStart, int columnStart, int lineEnd, int columnEnd, String name,
            String description, NodeType nodeType, OccurrenceType occurrenceType) {
        super();
        this.lineStart = lineStart;
        this.lineEnd = lineEnd;
        this.columnStart = columnStart;
        this.columnEnd = columnEnd;
        this.name = name;
        this.description = description;
        this.nodeType = nodeType;
        this.occurrenceType = occurrenceType;
        this.childNodes = new ArrayList<>();
        this.referenceNodes = new ArrayList<CodeFragmentNode>();
        this.visited = false;
        this.resolved = false;

    }

    /**
     * Form with no occurrence type, which is stored as null.
     */
    public CodeFragmentNode(int lineStart, int columnStart, int lineEnd, int columnEnd, String name,
            String description, NodeType nodeType) {
        this(lineStart, columnStart, lineEnd, columnEnd, name, description, nodeType, null);
    }

    /**
     * Copies the four position numbers from the context's location once, at construction, so later
     * changes to that location do not reach this node; a null context throws NullPointerException
     * on the first getLocation call.
     */
    public CodeFragmentNode(ProgramNode context, String name, String description, NodeType nodeType,
            OccurrenceType occurrenceType) {
        this(context.getLocation().getLine(), context.getLocation().getColumn(), context.getLocation().getEndLine(),
                context.getLocation().getEndColumn(), name, description, nodeType, occurrenceType);
        this.context = context;
    }

    public CodeFragmentNode(ProgramNode context, String name, String description, NodeType nodeType) {
        this(context, name, description, nodeType, null);
    }

    /**
     * Leaves the name null, so such a node equals another only if that one's name is also null.
     */
    public CodeFragmentNode(ProgramNode context, String description, NodeType nodeType) {
        this(context, null, description, nodeType);
    }

    public ProgramNode getContext() {
        return context;
    }

    public void setContext(ProgramNode context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilePath getFilePath() {
        return this.filePath;
    }

    public void setFilePath(FilePath filePath) {
        this.filePath = filePath;
    }

    public List<CodeFragmentNode> getChildNodes() {
        return this.childNodes;
    }

    public void setChildNodes(List<CodeFragmentNode> childNodes) {
        this.childNodes = childNodes;
    }

    public List<CodeFragmentNode> getReferenceNodes() {
        return this.referenceNodes;
    }

    public void setReferenceNodes(List<CodeFragmentNode> referenceNodes) {
        this.referenceNodes = referenceNodes;
    }

    /**
     * Second getter and setter pair over the same context field as getContext and setContext.
     */
    public ProgramNode getAnalysisContext() {
        return context;
    }

    public void setAnalysisContext(ProgramNode context) {
        this.context = context;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean isResolved() {
        return resolved;
    }

    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NodeType getNodeType() {
        return this.nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public OccurrenceType getOccurrenceType() {
        return this.occurrenceType;
    }

    public void setOccurrenceType(OccurrenceType occurrenceType) {
        this.occurrenceType = occurrenceType;
    }

    public int getLineStart() {
        return lineStart;
    }

    public void setLineStart(int lineStart) {
        this.lineStart = lineStart;
    }

    public int getLineEnd() {
        return lineEnd;
    }

    public void setLineEnd(int lineEnd) {
        this.lineEnd = lineEnd;
    }

    public int getColumnStart() {
        return columnStart;
    }

    public void setColumnStart(int columnStart) {
        this.columnStart = columnStart;
    }

    public int getColumnEnd() {
        return columnEnd;
    }

    public void setColumnEnd(int columnEnd) {
        this.columnEnd = columnEnd;
    }

    /**
     * Omits file path, context and the linked lists, so two nodes that print the same may still be
     * unequal.
     */
    @Override
    public String toString() {
        return "CodeFragmentNode [lineStart=" + lineStart + ", lineEnd=" + lineEnd + ", columnStart=" + columnStart
                + ", columnEnd=" + columnEnd + ", name=" + name + ", description=" + description + ", nodeType="
                + nodeType + ", occurrenceType=" + occurrenceType + "]";
    }

    /**
     * Mixes the same ten fields that equals compares, in a fixed order with multiplier 31, so
     * equal nodes hash alike. Every one of them has a setter, so changing a field while the node
     * is in a HashSet, or is a HashMap key, leaves it filed under its old hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + columnEnd;
        result = prime * result + columnStart;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
        result = prime * result + lineEnd;
        result = prime * result + lineStart;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((context == null) ? 0 : context.hashCode());
        result = prime * result + ((nodeType == null) ? 0 : nodeType.hashCode());
        result = prime * result + ((occurrenceType == null) ? 0 : occurrenceType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so an instance of a subclass never equals a plain node,
        // even with identical fields.
        if (getClass() != obj.getClass())
            return false;
        CodeFragmentNode other = (CodeFragmentNode) obj;
        if (columnEnd != other.columnEnd)
            return false;
        if (columnStart != other.columnStart)
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (lineEnd != other.lineEnd)
            return false;
        if (lineStart != other.lineStart)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        // Enum constants are singletons, so an identity check suffices and also handles null.
        if (nodeType != other.nodeType)
            return false;
        if (occurrenceType != other.occurrenceType)
            return false;
        return true;
    }

    public boolean sameLocation(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CodeFragmentNode other = (CodeFragmentNode) obj;
        if (columnEnd != other.columnEnd)
            return false;
        if (columnStart != other.columnStart)
            return false;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (lineEnd != other.lineEnd)
            return false;
        if (lineStart != other.lineStart)
            return false;
        if (nodeType != other.nodeType)
            return false;
        if (occurrenceType != other.occurrenceType)
            return false;
        return true;
    }

    /**
     * Compares everything equals does except description and context, so a node with new wording
     * or a different ProgramNode still matches; unlike sameLocation, the names must agree.
     */
    public boolean equalsIgnoringDescription(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CodeFragmentNode other = (CodeFragmentNode) obj;
        if (columnEnd != other.columnEnd)
            return false;
        if (columnStart != other.columnStart)
            return false;
        if (filePath == null) {
            if (other.filePath != null)
                return false;
        } else if (!filePath.equals(other.filePath))
            return false;
        if (lineEnd != other.lineEnd)
            return false;
        if (lineStart != other.lineStart)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (nodeType != other.nodeType)
            return false;
        if (occurrenceType != other.occurrenceType)
            return false;
        return true;
    }

}
