/*
 * A childless statement that holds a label name in a NamedRef and resolves it to the statement the
 * label points at. resolveLabel looks the name up through findLabel, which searches enclosing
 * bodies outward and then the root's symbols. For names with the "S~~" or "F~~" prefix, it refines
 * the hit with selectSuccessor or selectFallthrough. These step from a matching PairNode or Link
 * to one of its parts or to the statement after it. nextSibling may add an EmptyList so that a
 * following statement exists. The tree-editing methods do nothing or fail.
 */
package cn.com.solbevel;

public class LabelNode extends Statement {
    public static final String CAUGHT_LABEL = "__caught";
    private NamedRef labelData;
    public LabelNode() {
    }


    public void setLabelData(NamedRef namedRef) {
        this.labelData=namedRef;
    }
    public LabelNode(LocationInfo location) {
        super(location);
    }



    protected void initFields() {
        this.labelData = new NamedRef();
    }

    /**
     * Returns the NamedRef itself, which getInfo also exposes as this node's attributes.
     */
    public NamedRef initialize() {
        return this.labelData;
    }

    /**
     * Passes this node as the LocationInfo. The label is set through setLabelName, which also
     * calls notifyChanged, before the common attributes are copied.
     */
    public LabelNode copyLabel() {
        LabelNode copy = new LabelNode(this);
        copy.setLabelName(this.getLabelName());
        this.copyAttributesTo(copy);
        return copy;
    }

    /**
     * With no name, or when the lookup finds nothing, this logs a warning and returns null.
     * Example: "S~~x" is searched as "F~~x", and a hit goes through selectSuccessor. "F~~x" goes
     * through selectFallthrough. Any other name returns the raw lookup result.
     */
    public Statement resolveLabel() {
        Statement target = null;
        String name = this.getLabelName();
        if (name != null) {
            // "S~~" labels are looked up under their "F~~" form
            boolean successorLabel = name.startsWith("S~~");
            if (successorLabel) {
                name = "F" + name.substring(1);
            }

            target = findLabel(this, name);
            if (target != null && name.startsWith("F~~")) {
                if (successorLabel) {
                    return this.selectSuccessor(target);
                }

                return this.selectFallthrough(target);
            }
        }

        if (target == null) {
            ProjectLogger.finest("Warning: could not resolve label: " + this.getLabelName() + "; at: " + this.getLocation());
        }

        return target;
    }

    /**
     * The first enclosing body whose getLabeled finds the name wins. The root's symbols are tried
     * only when no body finds it, and the result can still be null.
     */
    public static Statement findLabel(Statement from, String name) {
        Statement found = null;

        for(Block body = from.getEnclosingBody(); body != null && (found = body.getLabeled(name)) == null; body = body.getEnclosingBody()) {
            ;
        }

        if (found == null) {
            found = from.getRoot().getSymbol(name);
        }

        return found;
    }

    /**
     * Drops the first eight characters of the unconverted label name and accepts a variable
     * expression named either the rest or "~t" plus the rest. Example: a label whose remainder is
     * "foo" matches variables "foo" and "~tfoo". When a variable is tested, a name shorter than
     * eight characters throws StringIndexOutOfBoundsException.
     */
    private boolean matchesLabelType(ResolvedType type) {
        if (type instanceof Expression && ((Expression)type).isVariable()) {
            String suffix = this.getLabelName().substring(8);
            String refName = ((Expression)type).asVariable().getVarName();
            if (refName.equals("~t" + suffix) || refName.equals(suffix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * TRUE for "S~~" names, FALSE for "F~~" names, and null for any other name.
     */
    private Boolean labelKind() {
        if (this.getLabelName().startsWith("S~~")) {
            return Boolean.TRUE;
        } else {
            return this.getLabelName().startsWith("F~~") ? Boolean.FALSE : null;
        }
    }

    /**
     * A matching PairNode yields its second part and a matching Link yields its tail. Anything
     * else yields the target itself.
     */
    private Statement selectSuccessor(Statement target) {
        if (target instanceof PairNode && this.matchesLabelType(((PairNode)target).initialize())) {
            return ((PairNode)target).getSecond();
        } else {
            return target instanceof Link && this.matchesLabelType(((Link)target).initialize()) ? ((Link)target).getTail() : target;
        }
    }

    /**
     * A matching PairNode yields its third part, or the statement after it when that part is null.
     * A matching Link yields the statement after it.
     */
    private Statement selectFallthrough(Statement target) {
        Block third;
        if (target instanceof PairNode && this.matchesLabelType(((PairNode)target).initialize())) {
            third = ((PairNode)target).getThird();
            if (third == null) {
                return this.nextSibling(target);
            } else {
                return third;
            }
        } else if (target instanceof Link && this.matchesLabelType(((Link)target).initialize())) {
            return this.nextSibling(target);
        } else {
            // An EmptyList that is the last child of its body and whose grandparent is a matching
            // Link yields the statement after that Link. Anything else yields the target
            // unchanged.
            return target instanceof EmptyList && target.getEnclosingBody().getNextChild(target) == null && target.getParent().getParent() instanceof Link && this.matchesLabelType(((Link)target.getParent().getParent()).initialize()) ? this.nextSibling((Statement)target.getParent().getParent()) : target;
        }
    }

    /**
     * Appends an EmptyList when the node is its parent's last child, so that position index + 1
     * exists. Example: with three children and the node at index 2, 2 + 1 equals the count, so an
     * EmptyList becomes child 3 and is returned.
     */
    private Statement nextSibling(Statement node) {
        ProgramNode parent = node.getParent();
        int index = parent.indexOfChild(node);
        if (index + 1 == parent.getChildCount()) {
            parent.addChild(new EmptyList(parent));
        }

        return (Statement)parent.getChild(index + 1);
    }

    public String getLabelName() {
        return this.labelData.getValue();
    }

    public void setLabelName(String name) {
        this.labelData.setValue(name);
        this.notifyChanged();
    }

    /**
     * The assert runs only when assertions are enabled; otherwise a null label is stored without
     * complaint.
     */
    public void setLabelFrom(Statement node) {
        this.labelData.setValue(node.getLabel());
        assert this.getLabelName() != null;
        this.notifyChanged();
    }

    public void addChild(ProgramNode node) {
    }

    /**
     * True when the inherited check says so, or when the label starts with "S~~", "F~~" or
     * "__L__". If the inherited check is false, a null label name throws NullPointerException in
     * labelKind.
     */
    public boolean isToolGenerated() {
        return !super.isToolGenerated() && this.labelKind() == null && !this.getLabelName().startsWith("__L__") ? false : true;
    }

    /**
     * Reads the inherited getLabel, not this node's label name.
     */
    public boolean isDefaultLabel() {
        String label = this.getLabel();
        return label != null && label.startsWith("__default__") ? true : false;
    }

    /**
     * A label has no children, so every index is out of range.
     */
    public ProgramNode getChild(int index) {
        throw new IndexOutOfBoundsException("" + index);
    }

    public final int getChildCount() {
        return 0;
    }

    public int indexOfChild(ProgramNode child) {
        return -1;
    }

    /**
     * With assertions disabled this does nothing.
     */
    public void replaceChild(ProgramNode old, ProgramNode replacement) {
        assert false;

    }

    public <P, R> R accept(NodeVisitor<P, R> nodeVisitor, P o) {
        return nodeVisitor.visit(this, o);
    }


    public AstAttributes getInfo() {
        return this.initialize();
    }

    public Statement copyStatement() {
        return this.copyLabel();
    }

    public Object clone() {
        return this.copyLabel();
    }

    public ProgramNode copyNode() {
        return this.copyLabel();
    }


}
