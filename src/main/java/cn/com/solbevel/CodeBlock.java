/*
 * Keeps a block's ordered list of labeled statements and serves as a name scope for its variables.
 * appendChild normalizes what it gets: a ParameterDeclaration is wrapped in a VariableDeclNode, a
 * MethodInvocation in an ExpressionHolder, and any other annotated expression in a call named
 * __discard that is appended again, so it too ends in an ExpressionHolder. Fixed label prefixes
 * classify the block as try, catch, finally, synchronized, switch or jump table, and a switch
 * block finds its jump table among its own children to list its cases. The symbol map is created
 * lazily by getNodeMap.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public class CodeBlock extends AbstractLabeledNode implements NameScope {
    /**
     * Null until getNodeMap first runs; lookup and iterateVariables treat null as having no
     * variables.
     */
    protected Map<String, ParameterDeclaration> symbols = null;
    public CodeBlock(int id) {
        this();
    }
    public CodeBlock() { }

    public CodeBlock(LocationInfo info) {
        super(info);
    }

    protected CodeBlock(CodeBlock s) { super(s); }

    @Override
    public void insertChild(SyntaxNode w, int index) {
        // A node that is not an AbstractLabeledNode fails here with a ClassCastException, since
        // the cast selects the labeled overload.
        insertChild((AbstractLabeledNode) w, index);
    }

    public void insertChild(SyntaxNode w, SyntaxNode current) {
        insertChild(w, indexOfChild(current));
    }

    /**
     * Inserts a variable node at the position of w.
     */
    public void insertVariable(ParameterDeclaration variable, SyntaxNode w) {
        insertVariable(variable, indexOfChild(w));
    }

    public void insertAfter(SyntaxNode w, SyntaxNode current) {
        // With current at index 2 this inserts at index 3, one past current.
        insertChild(w, indexOfChild(current) + 1);
    }

    public void insertVariable(ParameterDeclaration variable, int index) {
        VariableDeclNode vn = new VariableDeclNode(variable.getSourceInfo());
        vn.setVariable(variable);
        insertChild(vn, index);
    }

    public void insertChild(AbstractLabeledNode w, int index) {
        super.insertChild(w, index);
        // Like addChild, runs cloneChildren with the newly placed variable, the same call
        // cloneChildren makes for each VariableDeclNode child.
        if (w instanceof VariableDeclNode) {
            VariableDeclNode vn = (VariableDeclNode) w;
            cloneChildren(vn.getVariable());
        }
    }

    /**
     * The MethodInvocation branch exists because ExpressionHolder accepts only calls. A bare
     * ParameterDeclaration becomes a VariableDeclNode.
     */
    @Override
    public void appendChild(SyntaxNode w) {
        if (w instanceof ParameterDeclaration) {
            VariableDeclNode vn = new VariableDeclNode(w.getSourceInfo());
            vn.setVariable((ParameterDeclaration) w);
            addChild(vn);
        } else if (w instanceof MethodInvocation) {
            ExpressionHolder eh = new ExpressionHolder(w.getSourceInfo());
            eh.appendChild(w);
            addChild(eh);
        } else if (w instanceof AnnotatedNode) {
            // The __discard call built here re-enters appendChild and is caught by the
            // MethodInvocation branch, so a bare expression x ends as
            // ExpressionHolder(__discard(x)).
            MethodInvocation mi = new MethodInvocation(w.getSourceInfo());
            mi.setName("__discard");
            mi.appendChild(w);
            appendChild(mi);
        } else if (w instanceof AbstractLabeledNode) {
            addChild((AbstractLabeledNode) w);
        } else {
            throw new RuntimeException("Invalid child node" + w.getClass().getName() +
                    " at: " + w.getSourceInfo());
        }
    }

    /**
     * Appends without the wrapping that appendChild performs, so callers must pass an already
     * labeled statement.
     */
    public void addChild(AbstractLabeledNode w) {
        super.appendChild(w);
        if (w instanceof VariableDeclNode) {
            VariableDeclNode vn = (VariableDeclNode) w;
            cloneChildren(vn.getVariable());
        }
    }

    public AbstractLabeledNode getLabeledChild(int index) {
        return (AbstractLabeledNode) getChild(index);
    }

    public int getChildCount() {
        return countChildren();
    }

    public boolean isTry() {
        String label = getLabel();
        return (label != null && label.startsWith("__try__"));
    }

    public boolean isCatch() {
        String label = getLabel();
        return (label != null && label.startsWith("__catch__"));
    }
    public boolean isFinally() {
        String label = getLabel();
        return (label != null && label.startsWith("__finally__"));
    }

    /**
     * A label starting __inline____finally__ does not start with __finally__, so isFinally is
     * false for inline finally blocks and only this check finds them.
     */
    public boolean isInlineFinally() {
        String label = getLabel();
        return (label != null && label.startsWith("__inline____finally__"));
    }

    public boolean isSynchronized() {
        String label = getLabel();
        return label != null && label.startsWith("__synchronized__");
    }

    @Override
    protected Map<String, MethodDeclaration[]> getMethodMap() {
        return null;
    }
    @Override
    protected Map<String, ParameterDeclaration> getNodeMap() {
        // Created on first use, so a block that never declares a variable keeps symbols null.
        if(symbols == null) {
            symbols = new LinkedSmallMap<>();
        }
        return symbols;
    }

    @Override
    public SyntaxCompilationUnit getRoot() {
        return super.getRoot();
    }
    @Override
    public void setParent(SyntaxNode w) {
        super.setParent(w);
    }
    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        CodeBlock cl = new CodeBlock(this);
        copyFieldsTo(w, cl);
        return cl;
    }
    @Override
    protected void cloneChildren(SyntaxNode w) {
        cloneAllChildren(w);
        Iterator e = childIterator();
        while (e.hasNext()) {
            AbstractLabeledNode sym = (AbstractLabeledNode) e.next();
            // Update symbols table
            if (sym instanceof VariableDeclNode) {
                cloneChildren(((VariableDeclNode) sym).getVariable());
            }
        }
    }
    @Override
    public MemberNode lookup(String name) {
        // Answers null without calling lookupNamed while the symbol map has not been created.
        if(symbols == null) {
            return null;
        }
        return this.lookupNamed(name);
    }

    public Iterator<ParameterDeclaration> iterateVariables() {
        if(symbols == null) {
            // An empty iterator rather than null, so callers can loop without a null check.
            return Collections.<ParameterDeclaration>emptyList().iterator();
        } else {
            return symbols.values().iterator();
        }
    }
    @Override
    public <P,R> R accept(SyntaxNodeVisitor<P,R> ownerPropertyNodeNodeVisitor2, P p) {
        return ownerPropertyNodeNodeVisitor2.visit(this, p);
    }

    /**
     * The lock expression is not stored on the block: it is the first argument of the call held by
     * the ExpressionHolder directly before this block in its parent. With the parent's children
     * [ExpressionHolder(call(lock)), this], index 1 - 1 = 0 selects that holder and lock is
     * returned.
     */
    public AnnotatedNode getLockExpression() {
        if(!isSynchronized()) {
            return null;
        }
        MethodInvocation mi = (MethodInvocation) ((ExpressionHolder)getDirectParent().getChild(getDirectParent().indexOfChild(this) - 1)).getChild(0);
        return mi.getArgumentNodes()[0];
    }

    /**
     * Returns whether this block's label marks it as a switch.
     * @return true if the label contains the switch marker.
     */
    public boolean isSwitch() {
        // Matches the marker anywhere in the label, while the other label checks require a prefix.
        String label = getLabel();
        return (label != null && label.contains("__switch__"));
    }
    
    public boolean isJumpTable() {
        String label = getLabel();
        return (label != null && label.startsWith("__jump_table__"));        
    }
    
    public List<Pair<AnnotatedNode,GotoStatement>> getSwitchCases() {
        String label = getLabel();
        int pos;
        // The text after the switch marker names the jump table: a label L__switch__7 leads to a
        // search for a direct child labeled exactly __jump_table__7, and the first match is used.
        if((label == null || ( pos = label.indexOf("__switch__")) == -1)) {
            return null;
        }
        String jmptbllabel = "__jump_table__" + label.substring(pos + "__switch__".length());
        CodeBlock jt = null;
        for (int i = 0; i < countChildren(); i++) {
            AbstractLabeledNode lbln = (AbstractLabeledNode) getChild(i);
            if(lbln.getLabel() != null && lbln.getLabel().equals(jmptbllabel)) {
                jt = (CodeBlock) lbln;
                break;
            }
        }
        // A switch label with no matching child yields null, as a block that is not a switch does,
        // while a jump table with no entries yields an empty list.
        if(jt == null) {
            return null;
        }
        return collectCases(jt);
    }
    
    private List<Pair<AnnotatedNode,GotoStatement>> collectCases(CodeBlock jt) {
        List<Pair<AnnotatedNode,GotoStatement>> cases = new ArrayList<>(jt.countChildren());
        if(jt.countChildren() == 0) {
            return cases;
        }
        for (int i = 0; i < jt.countChildren() - 1; i++) {
            // Each child but the last (the default) is read as a BranchNode. The case value is
            // child 1 of its callable, and the jump is the first child of its target.
            BranchNode bn = (BranchNode) jt.getChild(i);
            AnnotatedNode jmptblentry = bn.getCallable();
            SyntaxNode target = bn.getTarget();
            GotoStatement whenOp = (GotoStatement) target.getChild(0);
            
            AnnotatedNode when = (AnnotatedNode) jmptblentry.getChild(1);
            Pair<AnnotatedNode,GotoStatement> caze = Pair.of(when, whenOp);
            cases.add(caze);
        }
        // The last child becomes a (null, goto) pair only when its label starts with __default__
        // but not __default__empty_; with two branch children and a default labeled __default__x
        // the list has three pairs, with __default__empty_x it has two.
        GotoStatement defaultCase = (GotoStatement) jt.getChild(jt.countChildren() - 1);
        String label = defaultCase.getLabel();
        if(label != null && label.startsWith("__default__")) {
            if(label.startsWith("__default__empty_")) {
                // default empty
            } else {
                Pair<AnnotatedNode,GotoStatement> caze = Pair.<AnnotatedNode,GotoStatement>of(null, defaultCase);
                cases.add(caze);
            }
        }
        
        return cases;
    }
}
