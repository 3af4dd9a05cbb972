/*
 * Holds one field declaration in the program tree: its name and binary name, both interned, its
 * modifier set, an optional doc literal and the name node. Every setter stores its value and then
 * calls notifyChanged, so listeners see each change. The FieldMeta for the field is looked up
 * through the enclosing ClassDecl's scope on the first getSymbolNode call and kept after that. The
 * modifier methods replace the stored set with the one that with or without returns.
 */
package cn.com.solbevel;

/**
 * Class declaration with one child, the name node. It cannot be copied, because initialize,
 * copyNode and clone always throw UnsupportedOperationException.
 */
public class FieldDecl extends Declaration {

    /**
     * Null until setName is called; getClassName and getBaseName both return it.
     */
    private String name = null;
    private String binaryName = null;
    /**
     * The only child, at index 0. It is null until setNameNode runs, so getChild(0) may return
     * null.
     */
    private CompositeNode nameNode;
    /**
     * Starts as ModifierSet.EMPTY, so containsModifiers and getHandler work before any modifier is
     * added.
     */
    private ModifierSet modifiers = ModifierSet.EMPTY;
    private LiteralExpression jsDoc;
    /**
     * Transient, so after deserialization it is rebuilt lazily by getSymbolNode.
     */
    private transient FieldMeta cachedType;
    /**
     * Created in initFields and returned by getInfo; null before initFields runs.
     */
    private AstAttributes properties;

    public FieldDecl(LocationInfo scope) {
        super(scope);
    }

    public FieldDecl initialize() {
        throw new UnsupportedOperationException("Cannot clone NSTClassDecl");
    }

    public CompositeNode getNameNode() {
        return nameNode;
    }

    public String getClassName() {
        return name;
    }

    public void setName(String name) {
        // The name is interned, and a null name throws NullPointerException. The same holds for
        // the binary name.
        this.name = name.intern();
        notifyChanged();
    }

    public String getBinaryName() {
        return binaryName;
    }

    public void setBinaryName(String binaryName) {
        this.binaryName = binaryName.intern();
        notifyChanged();
    }

    @Override
    public String getBaseName() {
        return name;
    }

    /**
     * The node must not be null: it is stored, then attachToParent is called on it, and only after
     * that are listeners notified.
     */
    public void setNameNode(CompositeNode nameNode) {
        this.nameNode = nameNode;
        nameNode.attachToParent(this);
        notifyChanged();
    }

    @Override
    public String toString() {
        // Appends the name in parentheses to the base text: base text "F" and name "count" give
        // "F(count)"; a null name gives "F(null)".
        return new StringBuilder(String.valueOf(super.toString())).append("(").append(this.name).append(")").toString();
    }

    @Override
    public void addModifiers(Modifier... modifiers) {
        // The result of with or without is assigned back, so every change replaces the stored set
        // and notifies.
        this.modifiers = this.modifiers.with(modifiers);
        notifyChanged();
    }

    /**
     * Replaces the set outright, unlike addModifiers and removeModifiers, which derive the new set
     * from the stored one.
     */
    public void setModifiers(ModifierSet modifiers) {
        this.modifiers = modifiers;
        notifyChanged();
    }

    @Override
    public void removeModifiers(Modifier... modifiers) {
        this.modifiers = this.modifiers.without(modifiers);
        notifyChanged();
    }

    @Override
    public boolean containsModifiers(Modifier... modifiers) {
        // True only when every given modifier is in the stored set.
        return this.modifiers.hasAll(modifiers);
    }

    @Override
    public ModifierSet getHandler() {
        return this.modifiers;
    }

    @Override
    public Language getSymbolNode() {
        // The lookup uses the class name in the parent's scope, so the parent must be a ClassDecl.
        // A null result is not cached and is looked up again on each call.
        if (this.cachedType == null) {
            this.cachedType = ((ClassDecl) getParent()).getScope().findField(getClassName());
        }
        return this.cachedType;
    }

    /**
     * The literal must not be null, since attachToParent is called on it.
     */
    public void setJsDoc(LiteralExpression jsDoc) {
        this.jsDoc = jsDoc;
        jsDoc.attachToParent(this);
        notifyChanged();
    }

    public LiteralExpression getJsDoc() {
        return this.jsDoc;
    }

    /** A field declared again in its type (another part of it) merges its annotations, as functions merge. */
    public boolean shouldMerge() {
        return true;
    }

    @Override
    public ProgramNode getChild(int index) {
        switch (index) {
            case 0:
                return nameNode;
            default:
                // The exception message is the bad index as text, such as "2".
                throw new IndexOutOfBoundsException(new StringBuilder(String.valueOf(index)).toString());
        }
    }

    @Override
    public final int getChildCount() {
        return 1;
    }

    @Override
    public int indexOfChild(ProgramNode child) {
        // Compares by identity, so an equal but distinct node gives -1.
        if (child == nameNode) {
            return 0;
        }
        return -1;
    }

    @Override
    public void replaceChild(ProgramNode old, ProgramNode newChild) {
        // Always throws, even for the name node; setNameNode is the only way to change it.
        throw new UnsupportedOperationException();
    }

    @Override
    public <P, R> R accept(NodeVisitor<P, R> visitorInterface, P p) {
        return visitorInterface.visit(this, p);
    }

    @Override
    protected void initFields() {
        this.properties = new AstAttributes();
    }

    @Override
    public AstAttributes getInfo() {
        return properties;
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
