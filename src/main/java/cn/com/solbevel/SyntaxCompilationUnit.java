/*
 * The root node of a parsed unit, which also acts as the outermost name scope. It keeps methods by
 * name, with overloads stored as arrays, and fields and parameters in insertion-ordered maps.
 * SyntaxNode.register and unregister fill these through getMethodMap and getNodeMap. Member
 * children are appended directly; every other child is routed into the body of a synthetic
 * top-level method, which ensureTopLevelMethod must create first. Cloning goes through the copy
 * constructor, which starts with fresh tables, and then copyFieldsTo copies the children and
 * properties. markComplete ends the unit's use as a tree by discarding its tables, method bodies
 * and children, while keeping language and source info.
 */
package cn.com.solbevel;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.solbevel.util.SourceFileBase;

/**
 * Root of the tree and outermost scope; getRoot returns itself.
 */
public class SyntaxCompilationUnit extends SyntaxNode implements NameScope {
    /**
     * Returned by getLanguage, which SyntaxNode.getResolver reaches through getRoot.
     */
    private Language2 language;
    /**
     * The source file description, exposed through getSourceFile; getTypeInfo returns a Dialect
     * instead.
     */
    private SourceFileBase typeInfo;
    /**
     * null until resetMethodMap or the copy constructor sets it; getMethodArray returns null
     * meanwhile.
     */
    protected LinkedHashMap<String,MethodDeclaration[]> methodMap = null;
    /**
     * Never null, so lookup can call get on it directly; register fills it and markComplete clears
     * it.
     */
    protected LinkedHashMap<String, MemberNode> fieldMap = new LinkedHashMap<>();
    /**
     * Set only by markComplete and never reset.
     */
    private boolean complete = false;
    /**
     * The body of the synthetic top-level method; it stays null until ensureTopLevelMethod runs,
     * so a non-null value also shows that the method exists.
     */
    private CodeBlock topBlock;

    public SyntaxCompilationUnit(int id) { this(); }
    public SyntaxCompilationUnit() { }

    /**
     * The location info goes to SyntaxNode, which may also set the macro and auxiliary-position
     * properties from it.
     */
    public SyntaxCompilationUnit(LocationInfo info, Language2 language, SourceFileBase typeInfo) {
        super(info);
        this.language = language;
        this.typeInfo = typeInfo;
    }

    /**
     * A copy keeps language and source info but starts with empty tables, incomplete, and with no
     * top block.
     */
    protected SyntaxCompilationUnit(SyntaxCompilationUnit s) { super(s);
        language = s.language;
        typeInfo = s.typeInfo;
        fieldMap = new LinkedHashMap<>();
        methodMap = new LinkedHashMap<>();
    }

    /**
     * On a unit built by a public constructor, this must be called before methods are registered,
     * because register skips methods while the method map is null.
     */
    public void resetMethodMap() {
        methodMap = new LinkedHashMap<>();
    }

    @Override
    public void appendChild(SyntaxNode w) {
        // Non-member children go into the top block, so ensureTopLevelMethod must run first or
        // this throws.
        if(w instanceof MemberNode) {
            appendMember((MemberNode) w);
        } else {
            if(topBlock == null) {
                throw new RuntimeException("Invalid child node" + w);
            } else {
                topBlock.appendChild(w);
            }
        }
    }
    /**
     * After linking the member as a direct child, this calls cloneChildren with the member as
     * copiedRoot, which passes it on to the cloneChildren of every current child.
     */
    public void appendMember(MemberNode member) {
        super.appendChild(member);
        cloneChildren(member);
    }
    /**
     * Runs the member step without making the member a child.
     */
    public void registerMember(MemberNode member) {
        cloneChildren(member);
    }

    @Override
    public Dialect getTypeInfo() {
        // Always the empty name for this unit's language.
        return Dialect.internEmpty(getLanguage());
    }
    @Override
    protected Map<String, MethodDeclaration[]> getMethodMap() {
        return methodMap;
    }
    @Override
    protected Map<String, MemberNode> getNodeMap() {
        return fieldMap;
    }

    @Override
    public void removeChild(SyntaxNode w) {
        // Children cannot be removed one at a time; markComplete drops them all.
        throw new UnsupportedOperationException("Cannot delete children of STCompilationUnit");
    }

    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        // The copy constructor gives the clone empty tables; copyFieldsTo then deep-copies the
        // children and the enabled properties into it.
        SyntaxCompilationUnit cl = new SyntaxCompilationUnit(this);
        copyFieldsTo(w, cl);
        return cl;
    }

    @Override
    protected void cloneChildren(SyntaxNode w) {
        cloneAllChildren(w);
    }

    @Override
    public MemberNode lookup(String name) {
        // Searches fieldMap only, so methods are never found here; getMethodArray serves those.
        return  lookupNamed(name);
    }

    /**
     * Three outcomes: null while no method table exists, an empty array for an unknown name, or
     * the stored overload array itself, for example of length 2 after two methods named f.
     */
    public MethodDeclaration[] getMethodArray(String name) {
        if(methodMap == null) {
            return null;
        } else {
            MethodDeclaration[] ret = methodMap.get(name);
            return ret == null ? new MethodDeclaration[0] : ret;
        }
    }

    public SourceFileBase getSourceFile() { return typeInfo; }

    public void setTypeInfo(SourceFileBase typeInfo) {
        this.typeInfo = typeInfo;
    }

    @Override
    public SyntaxCompilationUnit getRoot() { return this; }
    public Language2 getLanguage() { return language; }
    public void setLanguage(Language2 language) {
        this.language = language;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Marks this unit complete, clears its lookup tables, detaches method bodies
     * and drops all children.
     */
    public void markComplete() {
        // Tables are cleared first, then each MethodDeclaration child loses its body, then the child list
        // is cut.
        complete = true;
        // methodMap is still null on a unit that never had resetMethodMap called.
        if(methodMap != null)
            methodMap.clear();
        fieldMap.clear();
        if(properties != null) {
            properties.clear();
        }

        // The sibling chain is walked before it is cut, since afterwards the children can no
        // longer be reached from here.
        SyntaxNode aNode = firstChild;
        while(aNode != null) {
            if(aNode instanceof MethodDeclaration) {
                MethodDeclaration cl = (MethodDeclaration) aNode;
                CodeBlock init = cl.getBody();
                if(init != null) {
                    // Calls removeChild on the method, not on this unit, whose own removeChild
                    // always throws.
                    cl.removeChild(init);
                }
            }
            aNode = aNode.nextSibling;
        }
        // Only this unit's list is cut; the dropped children keep their parent links.
        lastChild = firstChild = null;
    }
    @Override
    public <P,R> R accept(SyntaxNodeVisitor<P,R> visitor, P p) {
        return visitor.visit(this, p);
    }

    public void ensureTopLevelMethod() {
        // With no name and type given, the synthetic method gets no parameter.
        ensureTopLevelMethod((String) null, null);
    }

    public void ensureTopLevelMethod(String cls, String type) {
        // Creates the method only once; later calls are ignored, even with a different cls or
        // type.
        if(topBlock == null) {
            MethodDeclaration main = new MethodDeclaration();
            TypeNode returnType = new TypeNode(DataType.VOID);
            main.addModifiers(Modifier.SYNTHETIC);
            main.setMemberName("~ssy~toplevel~method");
            // The current time makes display names differ between units created at different
            // milliseconds.
            main.setDisplayName("~ssy~toplevel~method" + System.currentTimeMillis());
            main.addTypeNode(returnType);
            // The parameter is added only when both cls and type are given; its type has pointer
            // level 1.
            if(cls != null && type != null) {
                TypeNode dataType = new TypeNode(type);
                dataType.setPointerLevel(1);
                ParameterDeclaration data = new ParameterDeclaration();
                data.setMemberName(cls);
                data.addType(dataType);
                main.addParamNode(data);
            }
            // topBlock is set before appendMember, so appendChild can route into it.
            main.addBodyNode(topBlock = new CodeBlock());
            this.appendMember(main);
        }
    }
}
