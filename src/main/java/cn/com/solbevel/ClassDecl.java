/*
 * Represents a class declaration node. It stores name parts (package prefix, outer prefix, simple
 * name and suffix), and the qualified and display names are built from them lazily, joined with
 * the language's separator. It also holds modifiers, supertypes, interfaces and children, and
 * exposes the children as one index space: type parameters first, then body declarations. Nested
 * types are kept in a persistent map through putLabel and findKind. The type's metadata is looked
 * up by full name in the primary name table, and copying is not supported.
 */
package cn.com.solbevel;

import com.google.common.collect.Lists;

import java.util.List;

public class ClassDecl extends Declaration implements KindResolver {

    private Language2 language;

    /**
     * The full name is the key getScope uses in the primary name table. qualifiedName, displayName
     * and typeRef below are caches filled on first read, and the prefix setters do not clear them,
     * so set the name parts before reading any of them.
     */
    private String fullName = null;
    private String qualifiedName = null;
    private String displayName = null;
    private ScopedName typeRef = null;
    private String packagePrefix = null;
    private String outerPrefix = null;
    private String simpleName = null;
    private String nameSuffix = null;
    private List<TypeParamDecl> members = Lists.newArrayList();
    private FluentList<CompositeNode> superTypes = FluentArrayList.empty();
    private FluentList<CompositeNode> interfaces = FluentArrayList.empty();
    private FluentList<Declaration> bodyDeclarations = FluentArrayList.empty();
    private ModifierSet modifiers = ModifierSet.EMPTY;
    protected PMap<String, Declaration> nestedTypes = PMap.empty();
    private int position = -1;
    private String sourceFile;

    public ClassDecl(LocationInfo pos, Language2 language) {
        super(pos);
        this.language = language;
    }

    @Override
    protected void initFields() {
        this.attributes2 = new AstAttributes();
    }

    @Override
    public Language2 getSymbolScope() {
        return language;
    }

    /**
     * Always throws, and copyNode and clone both call it, so a class declaration can never be
     * copied.
     */
    public ClassDecl initialize() {
        throw new UnsupportedOperationException("Cannot clone NSTClassDecl");
    }

    public String getFullName() {
        return fullName;
    }

    public String getQualifiedName() {
        // Built once from the package prefix, then the language separator if the prefix is
        // non-empty, then the simple name. For Java, "Outer$Inner" becomes "Outer.Inner", so
        // nested classes read with dots.
        if (qualifiedName == null) {
            qualifiedName = (packagePrefix != null) ? packagePrefix : "";
            if (!qualifiedName.equals("")) {
                qualifiedName += language.getSeparator();
            }
            if (language == Language2.JAVA) {
                qualifiedName += simpleName.replace('$', '.');
            } else {
                qualifiedName += simpleName;
            }
        }

        return qualifiedName;
    }

    public String getDisplayName() {
        // Null unless a suffix or an outer prefix is set. With outer prefix "Outer" and suffix
        // "Inner", the result is "Outer", the separator, then "Inner". Without a suffix, the
        // simple name is used.
        if (nameSuffix == null && outerPrefix == null) {
            return null;
        }
        if (displayName == null) {
            displayName = (outerPrefix != null) ? outerPrefix : packagePrefix;
            if (displayName == null) {
                displayName = "";
            } else if (outerPrefix != null && !outerPrefix.isEmpty()) {
                displayName += language.getSeparator();
            }
            displayName += (nameSuffix != null) ? nameSuffix : simpleName;
        }
        return displayName;
    }

    public void setFullName(String fullName) {
        // Interned so that equal names share one string. A name given here also becomes the simple
        // name when none has been set yet.
        this.fullName = fullName.intern();
        if (simpleName == null) {
            setSimpleName(fullName);
        }
    }

    public void setQualifiedName(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public ScopedName getTypeRef() {
        // Created once: from the package prefix, or with no prefix when none is set.
        if (typeRef == null) {
            typeRef = packagePrefix == null ? ScopedName.of(language) : ScopedName.of(packagePrefix, language);
        }
        return typeRef;
    }

    public void setPackagePrefix(String packagePrefix) {
        this.packagePrefix = packagePrefix;
    }

    public void setOuterPrefix(String outerPrefix) {
        this.outerPrefix = outerPrefix;
    }

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName == null ? null : simpleName.intern();
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public void setSourceFile(String sourceFile) {
        this.sourceFile = sourceFile;
    }

    public void setNameSuffix(String nameSuffix) {
        this.nameSuffix = nameSuffix;
    }

    public String getNameSuffix() {
        return nameSuffix;
    }

    /**
     * Copies the given list and makes this class the parent of each node; setInterfaces does the
     * same.
     */
    public void setSuperTypes(List<CompositeNode> superTypes) {
        this.superTypes = new FluentArrayList<>(superTypes);
        for (CompositeNode node : superTypes) {
            node.attachToParent(this);
        }
    }

    public FluentList<CompositeNode> getSuperTypes() {
        return superTypes;
    }

    public void setInterfaces(List<CompositeNode> interfaces) {
        this.interfaces = new FluentArrayList<>(interfaces);
        for (CompositeNode node : interfaces) {
            node.attachToParent(this);
        }
    }

    @Override
    public List<TypeParamDecl> getMembers() {
        return members;
    }

    /**
     * Keeps the caller's list itself, which addChild later appends to, and makes this class the
     * parent of each member.
     */
    public void setMembers(List<TypeParamDecl> members) {
        this.members = members;
        for (TypeParamDecl nm : members) {
            nm.attachToParent(this);
        }
    }

    public FluentList<CompositeNode> getInterfaces() {
        return interfaces;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Declaration findKind(String name) {
        return nestedTypes.get(name);
    }

    @Override
    public void putLabel(String name, Declaration td) {
        nestedTypes = nestedTypes.plus(name, td);
    }

    @Override
    public String getBaseName() {
        return simpleName;
    }

    /**
     * Looked up by full name in the primary name table context; getSymbolNode returns the same
     * result.
     */
    public TypeMeta getScope() {
        return NameTable.getPrimaryContext().lookupType(fullName, getSymbolScope());
    }

    @Override
    public Language getSymbolNode() {
        return getScope();
    }

    @Override
    public String toString() {
        return super.toString() + "(" + fullName + ")";
    }

    // Visitor ...

    @Override
    public <P, R> R accept(NodeVisitor<P, R> v, P arg) {
        return v.visit(this, arg);
    }

    @Override
    public void addModifiers(Modifier... mods) {
        modifiers = modifiers.with(mods);
    }

    public void setModifiers(ModifierSet modifiers) {
        this.modifiers = modifiers;
    }


    @Override
    public void removeModifiers(Modifier... mods) {
        modifiers = modifiers.without(mods);
    }

    @Override
    public boolean containsModifiers(Modifier... mods) {
        return modifiers.hasAll(mods);
    }

    @Override
    public ModifierSet getHandler() {
        return modifiers;
    }

    public FluentList<Declaration> getBodyDeclarations() {
        return bodyDeclarations;
    }

    /**
     * Type parameters come first, then body declarations. With 2 members and 3 body declarations,
     * index 3 maps to body declaration 1.
     */
    @Override
    public ProgramNode getChild(int idx) {
        if (idx < members.size()) {
            return members.get(idx);
        }
        idx -= members.size();
        return bodyDeclarations.get(idx);
    }

    @Override
    public int getChildCount() {
        return members.size() + bodyDeclarations.size();
    }

    /**
     * Mirrors getChild's layout. A body declaration that is not found stays -1 instead of being
     * shifted.
     */
    @Override
    public int indexOfChild(ProgramNode k) {
        if (k instanceof TypeParamDecl) {
            return members.indexOf(k);
        } else {
            int idx = bodyDeclarations.indexOf(k);
            if (idx >= 0) {
                idx += members.size();
            }
            return idx;
        }
    }

    @Override
    public void addChild(ProgramNode k) {
        if (k instanceof TypeParamDecl) {
            members.add((TypeParamDecl) k);
        } else {
            bodyDeclarations = bodyDeclarations.prepend((Declaration) k);
        }
        k.attachToParent(this);
    }

    @Override
    public void replaceChild(ProgramNode k, ProgramNode newChild) {
        assert false;
    }

    /**
     * Returns a new weak reference on every call.
     */
    @Override
    public synchronized Ref<ClassDecl> getChildList() {
        return new WeakNodeRef(this);
    }

    @Override
    public void notifyChanged() {
        // Do nothing
    }

    private AstAttributes attributes2;

    @Override
    public AstAttributes getInfo() {
        return attributes2;
    }

    @Override
    public ProgramNode copyNode() {
        return initialize();
    }

    @Override
    public Object clone() {
        return initialize();
    }
}
