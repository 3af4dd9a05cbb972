package cn.com.solbevel;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Nullable;

/**
 * Statement list that also indexes its statements by label and its declared variables by name.
 */
public class Block extends Statement implements KindResolver {
    private ClassTable blockData;

    public Block() {
    }

    public void setBlockData(ClassTable blockData) {
        this.blockData = blockData;
    }

    @Override
    protected void initFields() {
        this.blockData = new ClassTable();
    }

    public ClassTable getBlockData() {
        return blockData;
    }

    public Block(LocationInfo outer) {
        super(outer);

        // blockData is used right after super(outer), so it must already exist at this point.
        blockData.setVariables(Maps.<String, VariableDeclaration>newHashMap());
        blockData.setStatements(Lists.<Statement>newArrayList());
        blockData.setLabels(Maps.<String, Statement>newHashMap());
    }

    public Block initialize() {
        Block copy = new Block(this);

        // All descendant statements have this block as parent.
        for (Statement stmt : blockData.getStatements()) {
            copy.addChild(stmt.copyStatement());
        }
        // Clears the cached root so the copy looks up its own function instead of reusing this
        // block's.
        copy.blockData.setRoot((FunDecl) null);
        copyAttributesTo(copy);
        return copy;
    }

    /**
     * The index must be within 0..size, or the list insert throws.
     */
    public void insertChild(Statement statement, int index) {
        blockData.getStatements().add(index, statement);
        registerStatement(statement);
        notifyChanged();
    }

    @Override
    public void addChild(ProgramNode child) {
        assert (child instanceof Statement);
        Statement statement = (Statement) child;
        blockData.getStatements().add(statement);
        registerStatement(statement);
        notifyChanged();
    }

    /**
     * Also registers the container of a Binding2 under this block. A label already in the map is
     * overwritten by the newer statement.
     */
    private void registerStatement(Statement statement) {
        statement.attachToParent(this);

        if (statement instanceof Binding2) {
            registerLabeled(((Binding2) statement).getContainer());
        }

        String label = statement.getLabel();
        if (label != null) {
            blockData.getLabels().put(statement.getLabel(), statement);
        }
    }

    @Override
    public void replaceChild(ProgramNode oldChild, ProgramNode newChild) {
        // Inserts at the old child's index first and then removes the old child, so the new child
        // takes its position. An old child not in this block gives index -1, which makes the
        // insert throw.
        insertChild((Statement) newChild, indexOfChild(oldChild));
        removeChild(oldChild);
    }

    public void removeChild(ProgramNode child) {
        Map labels = blockData.getLabels();
        // Drops the label entry only if it still maps to this child, so a later statement that
        // reused the label keeps its entry.
        if ((((Statement) child).getLabel() != null) &&
                (labels.get(((Statement) child).getLabel()) == child)) {
            labels.remove(((Statement) child).getLabel());
        }
        getChildren().remove(child);
        child.attachToParent(null);
        notifyChanged();
    }

    /**
     * Rename the label of a child.
     *
     * @param oldLabel Old label of a child.
     * @param newLabel New label of a child.
     * @return True if the statement having the old label was found. Otherwise false.
     */
    public boolean renameLabel(String oldLabel, String newLabel) {
        // Only the label map changes; the statement's own label is left as is. If newLabel is
        // already in use, its previous statement is replaced.
        Map labels = blockData.getLabels();
        Statement statement = (Statement) labels.get(oldLabel);
        if (statement == null) return false;
        labels.remove(oldLabel);
        labels.put(newLabel, statement);
        notifyChanged();
        return true;
    }

    public Statement getStatement(int i) {
        return getChildren().get(i);
    }

    public int getStatementCount() {
        return getChildren().size();
    }

    public List<Statement> getChildren() {
        return blockData.getStatements();
    }

    @Marker2
    public boolean isTry() {
        String label = getLabel();
        return ((label != null) && label.startsWith("__try__"));
    }

    @Marker2
    public boolean isCatch() {
        String label = getLabel();
        return ((label != null) && label.startsWith("__catch__"));
    }

    public boolean isGeneratedCatch() {
        String label = getLabel();
        final String CATCH = "__catch__";
        final String GENERATED_MSG = "~tool~generated~";
        return ((label != null) && label.startsWith(CATCH) &&
                label.indexOf(GENERATED_MSG) != -1);
    }

    @Marker2
    public boolean isFinally() {
        String label = getLabel();
        return ((label != null) && label.startsWith("__finally__"));
    }

    public boolean isInlineFinally() {
        String label = getLabel();
        return ((label != null) && label.startsWith("__inline____finally__"));
    }

    @Marker2
    public boolean isSynchronized() {
        String label = getLabel();
        return ((label != null) && label.startsWith("__synchronized__"));
    }

    @Override
    public Declaration findKind(String name) {
        return (Declaration) blockData.getVariables().get(name);
    }

    @Override
    public void putLabel(String name, Declaration decl) {
        // Declarations that are not VariableDeclaration are silently ignored.
        if (decl instanceof VariableDeclaration) {
            blockData.getVariables().put(name, (VariableDeclaration) decl);
        }
    }

    @Override
    public CompilationUnit getEnclosingModule() {
        FunDecl fun = getRoot();
        if (fun != null) {
            return fun.getEnclosingModule();
        } else {
            return super.getEnclosingModule();
        }
    }

    @Override
    @Nullable
    public FunDecl getRoot() {
        // A null root is never cached, so it is looked up again on every call until one is found.
        if (blockData.getRoot() == null) {
            blockData.setRoot(super.getRoot());
        }
        return blockData.getRoot();
    }

    @Override
    public void attachToParent(ProgramNode parent) {
        // Clear the cached root so that it is looked up again.
        blockData.setRoot((FunDecl) null);
        super.attachToParent(parent);
    }

    /**
     * Returns the type declared by the first statement of this catch block.
     *
     * @return The caught exception type, or null.
     */
    public TypeRef getCaughtType() {
        // Returns null for an empty block or when the first statement is not a Binding2.
        assert isCatch() :
                "Block at: " + getLocation() + " is not a catch block";
        if (getStatementCount() > 0 && getStatement(0) instanceof Binding2) {
            Binding2 expr = (Binding2) getStatement(0);
            return expr.getContainer().getType();
        } else {
            return null;
        }
    }

    public Statement getLabeled(String name) {
        return blockData.getLabels().get(name);
    }

    public Iterator<VariableDeclaration> getVariables() {
        return blockData.getVariables().values().iterator();
    }

    // Visitor pattern.
    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P p) {
        return v.visit(this, p);
    }

    public ResolvedType getSwitchExpression() {
        // Applies only to blocks labelled as synchronized. The previous sibling must be a
        // SingleChildBlock whose call holds the expression as its first argument.
        if (!isSynchronized()) return null;

        ProgramNode parent = getParent();
        int index = parent.indexOfChild(this);
        SingleChildBlock previous = (SingleChildBlock) parent.getChild(index - 1);
        FunctionCall fc = (FunctionCall) previous.getChild(0);
        return fc.getArgument(0);
    }

    @Marker2
    public boolean isSwitch() {
        String label = getLabel();
        // Uses contains rather than startsWith, so the switch token may appear after a prefix.
        return (label != null && label.contains("__switch__"));
    }

    public boolean isJumpTable() {
        String label = getLabel();
        return (label != null && label.startsWith("__jump_table__"));
    }

    private static final String SWITCH_TOKEN = "__switch__";
    private static final String JUMP_TABLE_TOKEN = "__jump_table__";
    private static final String DEFAULT_TOKEN = "__default__";

    /**
     * Get SwitchCases' literal expressions and corresponding
     * jump table labels, return as a list of Pair. If a case's
     * literal expression is null, that means this case is
     * default case.
     *
     * @return The SwitchCases case literal expressions and jump
     * table labels, if this is not a Switch or has no jump table, return null.
     */
    public List<Pair<ResolvedType, LabelNode>> getSwitchCases() {
        String label = getLabel();
        if (label != null) {
            int index = label.indexOf(SWITCH_TOKEN);
            if (index != -1) {
                // The jump table is the child whose label equals the jump-table token plus the
                // suffix after the switch token. For example, "x__switch__7" looks for
                // "__jump_table__7".
                String key = JUMP_TABLE_TOKEN +
                        label.substring(index + SWITCH_TOKEN.length());
                Block jumpTable = null;
                Iterator<Statement> itr = getChildren().iterator();
                while (itr.hasNext()) {
                    Statement child = itr.next();
                    String childLabel = child.getLabel();
                    if (childLabel != null && childLabel.equals(key)) {
                        jumpTable = (Block) child;
                        break;
                    }
                }

                if (jumpTable == null) return null;
                return collectSwitchCases(jumpTable);
            }
        }
        return null;
    }

    private List<Pair<ResolvedType, LabelNode>> collectSwitchCases(Block jumpTable) {
        List<Pair<ResolvedType, LabelNode>> caseLabelPairs =
                new ArrayList<Pair<ResolvedType, LabelNode>>(jumpTable.getChildCount());
        List<Statement> cases = jumpTable.getChildren();
        // An empty jump table gives an empty list, not null.
        if (cases.isEmpty()) return caseLabelPairs;

        // All entries but the last one are cases.
        for (int i = 0; i < cases.size() - 1; i++) {
            PairNode caseStatement = (PairNode) cases.get(i);
            ResolvedType literal = caseStatement.initialize();
            assert literal instanceof UnaryNode;
            LabelNode caseLabel =
                    (LabelNode) caseStatement.getSecond().getChild(0);
            // Child 1 of the initialized case statement is taken as the case literal.
            caseLabelPairs.add(Pair.of((ResolvedType) literal.getChild(1), caseLabel));
        }

        // Process the default case.
        LabelNode defaultLabel =
                (LabelNode) (cases.get(cases.size() - 1));
        String tag = defaultLabel.getLabel();
        // The last entry is always read as the default label. Labels starting with
        // "__default__empty_" add no entry.
        if (tag != null && tag.startsWith(DEFAULT_TOKEN) &&
                !tag.startsWith("__default__empty_"))
            caseLabelPairs.add(Pair.of((ResolvedType) null, defaultLabel));
        return caseLabelPairs;
    }

    /**
     * Return ProgramNode at <tt>index</tt> position of the children list.
     * Note that index is zero-based.
     */
    @Override
    public ProgramNode getChild(int index) {
        return (ProgramNode) getChildren().get(index);
    }

    /**
     * Return the following child node of input parameter node.
     *
     * @param target target node.
     * @return following child node or null if no such node.
     */
    public ProgramNode getNextChild(ProgramNode target) {
        int index = indexOfChild(target);
        // Returns null both for a node that is not a child and for the last child.
        return (index == -1 || index + 1 >= getChildren().size()) ? null :
                getChild(index + 1);
    }

    /**
     * Return how many child have this Node.
     */
    @Override
    public int getChildCount() {
        return getChildren().size();
    }

    /**
     * Returns the index of the specified node in children list.
     * If the parameter isn't a child of this expression node, returns -1.
     *
     * @param child which must be an Node in children list.
     * @return index of the specified child, -1 if this one isn't child of
     * this Node.
     */
    @Override
    public int indexOfChild(ProgramNode child) {
        return getChildren().indexOf(child);
    }

    public boolean isFilter() {
        String label = getLabel();
        return (label != null && label.startsWith("__filter__"));
    }

    public boolean isAssert() {
        String label = getLabel();
        return (label != null && label.startsWith("__assert__"));
    }

    public boolean isGenerated() {
        String label = getLabel();
        final String GENERATED_MSG = "~tool~generated~";
        return ((label != null) && label.indexOf(GENERATED_MSG) != -1);
    }

    public boolean isCase() {
        String label = getLabel();
        return (label != null && label.contains("__case__"));
    }

    public boolean isDefault() {
        String label = getLabel();
        return (label != null && label.contains("__default__"));
    }

    @Override
    public AstAttributes getInfo() {
        return this.getBlockData();
    }

    @Override
    public Statement copyStatement() {
        return this.initialize();
    }

    @Override
    public Object clone() {
        return this.initialize();
    }

    @Override
    public ProgramNode copyNode() {
        return this.initialize();
    }
}
