/*
 * Holds one class of the syntax tree: its naming data (name, packageName, signature, outerName),
 * its modifiers and the children that make up its body. appendChild routes each incoming node by
 * kind. Type nodes go into an ExtendsList, parameter declarations are rebuilt as FieldDeclaration,
 * and methods and fields are appended and then passed through cloneChildren. Child queries walk
 * the firstChild/nextSibling chain. Naming depends on order: setMemberName fills packageName if it
 * is unset, setOuterName checks against packageName, and getInternedName caches on first use, so
 * the names should be set before they are read.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Scope node for a class with its own method and field tables. Note that getMemberName returns
 * packageName, not name.
 */
public class SourceClass extends MemberNode implements NameScope {
    /**
     * Interned by setMemberName; lookupClass searches the pool by this value.
     */
    private String name = null;
    private String sourceFile = null;
    private Dialect internedName = null;
    private String signature = null;
    private String packageName = null;
    private boolean flagged = false;
    /**
     * addModifiers and removeModifiers replace this with the set that with or without returns,
     * rather than editing it.
     */
    private ModifierSet modifiers = ModifierSet.EMPTY;
    private boolean staticFlag = false;
    /**
     * Name-keyed tables exposed through getMethodMap and getNodeMap; getMethodArray reads
     * methodMap.
     */
    protected Map<String, MethodDeclaration[]> methodMap = new LinkedSmallMap<>();
    protected Map<String, MemberNode> fieldMap = new LinkedSmallMap<>();
    private int sortOrder = -1;
    /**
     * Set only through setOuterName, which checks it against packageName.
     */
    private String outerName;

    public SourceClass(int id) {
        this();
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public SourceClass() { }

    public SourceClass(LocationInfo info) {
        super(info);
    }

    protected SourceClass(SourceClass s) { super(s); }

    public String getName() { return name; }
    public boolean isStatic() { return staticFlag; }
    public void setStatic(boolean yn) {staticFlag = yn; }

    public String getSourceFile() { return sourceFile; }

    @Override
    public void setMemberName(String memberName) {
        // memberName must be non-null. The first name set also becomes packageName unless one was
        // already set.
        this.name = memberName.intern();
        if(packageName == null) {
            setPackageName(memberName);
        }
    }

    public void setSourceFile(String file) {
        sourceFile = file;
    }

    public Dialect getInternedName() {
        // Cached on first use, so later changes to signature or language do not affect it. This
        // needs a non-null root.
        if(internedName == null) {
            Language2 lang = getRoot().getLanguage();
            // With no source file, a Java-compatible language is treated as plain Java. A null
            // signature gives the empty name.
            if(!hasSourceFile() && lang.isJavaCompatible()) {
                lang = Language2.JAVA;
            }
            internedName = signature == null ? Dialect.internEmpty(lang) : Dialect.intern(signature, lang);
        }
        return internedName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        // null stays null; other values are interned.
        this.packageName = (packageName == null) ? null : packageName.intern();
    }

    public String getOuterName() {
        return outerName;
    }

    public void setOuterName(String outerName) {
        // Stored only when it differs from packageName and is its "$" suffix. For example, "a/B$C"
        // accepts "C". Otherwise the old value stays.
        if(!StringUtils.equals(outerName, packageName)) {
            if(packageName != null && packageName.endsWith("$" + outerName)) {
                this.outerName = outerName;
            }
        }
    }

    /**
     * Returns the first ExtendsList child, or null if there is none.
     */
    public ExtendsList getFirstAnnotation() {
        // Walks the sibling chain from firstChild and stops at the first match, so a later
        // ExtendsList child is never returned.
        SyntaxNode mod = firstChild;
        while(mod != null) {
            if(mod instanceof ExtendsList) {
                return (ExtendsList) mod;
            } else {
                mod = mod.nextSibling;
            }
        }
        return null;
    }

    public ArgumentListNode getFirstVariable() {
        // Same walk as getFirstAnnotation, returning the first ArgumentListNode child or null if
        // there is none.
        SyntaxNode mod = firstChild;
        while(mod != null) {
            if(mod instanceof ArgumentListNode) {
                return (ArgumentListNode) mod;
            } else {
                mod = mod.nextSibling;
            }
        }
        return null;
    }

    /**
     * The bits live in sortOrder, which is -1 until set.
     */
    public int getModifierBits() {
        return sortOrder;
    }

    public void setModifierBits(int modifierBits) {
        sortOrder = modifierBits;
    }
    @Override
    protected Map<String, MethodDeclaration[]> getMethodMap() {
        return methodMap;
    }
    @Override
    protected Map<String, MemberNode> getNodeMap() {
        return fieldMap;
    }

    /**
     * Tests for MethodDeclaration children, the same kind getAnnotations collects.
     */
    public boolean hasAnnotation() {
        // Stops at the first MethodDeclaration, whereas getAnnotations walks the whole chain.
        SyntaxNode child = firstChild;
        while(child != null) {
            if(child instanceof MethodDeclaration) {
                return true;
            } else {
                child = child.nextSibling;
            }
        }
        return false;
    }

    public boolean hasVariables() {
        // True once any FieldDeclaration child is found; appendVariable and addFieldDeclaration
        // are the paths that add them.
        SyntaxNode child = firstChild;
        while(child != null) {
            if(child instanceof FieldDeclaration) {
                return true;
            } else {
                child = child.nextSibling;
            }
        }
        return false;
    }

    public FieldDeclaration[] getVariables() {
        // Collects every FieldDeclaration child in sibling order; with none the result is an empty
        // array, never null.
        ArrayList<FieldDeclaration> v = new ArrayList<>();
        SyntaxNode child = firstChild;
        while(child != null) {
            if(child instanceof FieldDeclaration) {
                v.add((FieldDeclaration) child);
            }
            child = child.nextSibling;
        }
        return v.toArray(new FieldDeclaration[v.size()]);
    }
    public MethodDeclaration[] getAnnotations() {
        // Collects every MethodDeclaration child in sibling order, the kind appendMemberNode adds;
        // with none the result is an empty array.
        ArrayList<MethodDeclaration> v = new ArrayList<>();
        SyntaxNode child = firstChild;
        while(child != null) {
            if(child instanceof MethodDeclaration) {
                v.add((MethodDeclaration) child);
            }
            child = child.nextSibling;
        }
        return v.toArray(new MethodDeclaration[v.size()]);
    }
    @Override
    public String getMemberName() { return packageName; }

    public ClassSymbol lookupClass(ClassPool classPool) {
        // Looks up by name, not by the packageName that getMemberName returns.
        return classPool.findClass(name);
    }

    /**
     * A TypeNode goes into the first ExtendsList, which is created on demand.
     * FieldDeclaration is tested before ParameterDeclaration so it is not rebuilt.
     */
    @Override
    public void appendChild(SyntaxNode w) {
        if (w instanceof TypeNode) {
            // An existing ExtendsList is reused, so all TypeNodes gather under the first one.
            ExtendsList atl = getFirstAnnotation();
            if (atl == null) {
                atl = new ExtendsList(getSourceInfo());
                // appendExtendsList calls the inherited appendChild directly, so the new list does
                // not pass through this dispatch again.
                appendExtendsList(atl);
            }
            atl.appendChild(w);
        } else if (w instanceof ExtendsList) {
            // A ready ExtendsList is added as another child, and getFirstAnnotation keeps
            // returning the earliest one.
            appendExtendsList((ExtendsList) w);
        } else if (w instanceof ArgumentListNode) {
            appendImplementsList((ArgumentListNode) w);
        } else if(w instanceof FieldDeclaration) {
            addFieldDeclaration((FieldDeclaration) w);
        } else if(w instanceof ParameterDeclaration) {
            // A ParameterDeclaration is not kept itself; appendVariable turns it into a
            // FieldDeclaration.
            appendVariable((ParameterDeclaration) w);
        } else if(w instanceof MethodDeclaration) {
            appendMemberNode((MethodDeclaration) w);
        } else {
            // Any other node kind is rejected, with its class name and source location in the
            // message.
            throw new RuntimeException("Invalid child node" + w.getClass().getName() +
                    " at: " + w.getSourceInfo());
        }
    }

    public void appendExtendsList(ExtendsList vn) {
        super.appendChild(vn);
    }
    public void appendImplementsList(ArgumentListNode argumentListNode) {
        super.appendChild(argumentListNode);
    }
    /**
     * Builds a FieldDeclaration from the declaration's name, type and location.
     */
    public void appendVariable(ParameterDeclaration tdn) {
        // Only the source location, name and type are carried over from the declaration.
        FieldDeclaration fd = new FieldDeclaration();
        fd.setSourceInfo(tdn.getSourceInfo());
        fd.setMemberName(tdn.getName());
        fd.replaceType(tdn.getType());
        addFieldDeclaration(fd);
    }
    public void addFieldDeclaration(FieldDeclaration vn) {
        // Append first, then run cloneChildren on the new node, in the same order as
        // appendMemberNode.
        super.appendChild(vn);
        cloneChildren(vn);
    }

    public void appendMemberNode(MethodDeclaration node) {
        super.appendChild(node);
        // Same append-then-cloneChildren sequence as addFieldDeclaration.
        cloneChildren(node);
    }

    /**
     * Copies modifiers, names and signature. staticFlag, sourceFile, outerName, sortOrder and
     * flagged keep their defaults, and the clone gets fresh empty tables.
     */
    @Override
    protected SyntaxNode cloneNode(SyntaxNode w) {
        SourceClass cl = new SourceClass(this);
        cl.modifiers = modifiers;
        cl.name = name;
        cl.internedName = internedName;
        cl.signature = signature;
        cl.packageName = packageName;
        copyFieldsTo(w, cl);
        return cl;
    }

    @Override
    protected void cloneChildren(SyntaxNode w) {
        cloneAllChildren(w);
    }
    @Override
    public String toString() {
        return super.toString() + "(" + name + ")";
    }
    @Override
    public MemberNode lookup(String name) {
        // Delegates to the inherited lookupNamed, so name resolution is decided there.
        return  lookupNamed(name);
    }
    public MethodDeclaration[] getMethodArray(String name) {
        MethodDeclaration[] ret = methodMap.get(name);
        // Never null: a missing name gives an empty array, unlike SyntaxCompilationUnit.getMethodArray.
        return ret == null ? new MethodDeclaration[0] : ret;
    }

    @Override
    public <P,R> R accept(SyntaxNodeVisitor<P,R> ownerPropertyNodeNodeVisitor2, P p) {
        return ownerPropertyNodeNodeVisitor2.visit(this, p);
    }

    @Override
    public void addModifiers(Modifier ... ots) {
        // The result of with is stored back in modifiers.
        this.modifiers = this.modifiers.with(ots);
    }

    public void setModifiers(ModifierSet modifiers) {
        // Replaces the whole set, whereas addModifiers and removeModifiers derive a new one from
        // the current set.
        this.modifiers = modifiers;
    }

    @Override
    public void removeModifiers(Modifier ... ots) {
        this.modifiers = this.modifiers.without(ots);
    }

    @Override
    public boolean containsModifiers(Modifier ... ots) {
        return this.modifiers.hasAll(ots);
    }

    @Override
    public ModifierSet getHandler() {
        // Returns the current ModifierSet, the same one containsModifiers tests.
        return modifiers;
    }
}
