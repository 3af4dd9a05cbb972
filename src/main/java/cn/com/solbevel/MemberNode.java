/*
 * Abstract base for declared members that exposes a member name, whose storage is left to
 * subclasses, and a list of exception types, each paired with a code block.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public abstract class MemberNode extends SyntaxNode implements ModifierRegistry {
    public MemberNode(int id) {
        this();
    }

    public MemberNode() { }

    public MemberNode(LocationInfo info) {
        super(info);
    }

    protected MemberNode(MemberNode s) { super(s); }

    public abstract String getMemberName();
    public abstract void setMemberName(String memberName);

    public void setExceptionTypes(List<Pair<CodeBlock, AnnotatedNode>> exceptionTypes) {
        this.exceptionTypes = exceptionTypes;
    }

    public List<Pair<CodeBlock, AnnotatedNode>> getExceptionTypes() {
        return exceptionTypes;
    }

    private static final List<Pair<CodeBlock,AnnotatedNode>> EMPTY_LIST = new ArrayList<>(0);
    /**
     * Until setExceptionTypes runs, every instance returns this same shared empty list; the setter
     * stores the caller's list as given.
     */
    private List<Pair<CodeBlock,AnnotatedNode>> exceptionTypes = EMPTY_LIST;
}
