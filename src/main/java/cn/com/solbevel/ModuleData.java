/*
 * Attribute record for a module. It holds name strings, an owning CompositeNode, a cached TypeRef,
 * a Language reference, modifiers, a set of Environment dependencies, an open flag, a
 * LiteralExpression and a set of ReceiverType values. The accessors only store and return
 * references. Several accessor names differ from their fields, as noted below.
 */
package cn.com.solbevel;

import java.util.Set;

public class ModuleData extends AstAttributes{
    private String moduleName;
    private String packageName;
    private String fileName;
    private CompositeNode owner;
    /**
     * Volatile, so a TypeRef written through setType by one thread is visible to later getType
     * calls on other threads. No other field here has that guarantee.
     */
    private volatile TypeRef cache;
    private Language scopeRef;
    private ModifierSet ownerNode;
    private Set<? extends Environment> dependencies;
    private boolean openFlag;
    private LiteralExpression  location2;
    private Set<ReceiverType> imports;

    public String getName() {
        return moduleName;
    }

    public void setName(String moduleName) {
        this.moduleName = moduleName;
    }

    /**
     * Reads and writes packageName.
     */
    public String getAlias() {
        return packageName;
    }

    public void setAlias(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Reads and writes fileName.
     */
    public String getComment() {
        return fileName;
    }

    public void setComment(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Reads and writes the owner node.
     */
    public CompositeNode getScope() {
        return owner;
    }

    public void setScope(CompositeNode owner) {
        this.owner = owner;
    }

    public TypeRef getType() {
        return cache;
    }

    public void setType(TypeRef cache) {
        this.cache = cache;
    }

    public Language getScopeRef() {
        return scopeRef;
    }

    public void setScopeRef(Language scopeRef) {
        this.scopeRef = scopeRef;
    }

    /**
     * Reads and writes the ownerNode field.
     */
    public ModifierSet getModifiers() {
        return ownerNode;
    }

    public void setModifiers(ModifierSet ownerNode) {
        this.ownerNode = ownerNode;
    }

    /**
     * Reads and writes the dependencies set.
     */
    public Set<? extends Environment> getAttributes() {
        return dependencies;
    }

    public void setAttributes(Set<? extends Environment> dependencies) {
        this.dependencies = dependencies;
    }

    public boolean isOpen() {
        return openFlag;
    }

    public void setOpen(boolean openFlag) {
        this.openFlag = openFlag;
    }

    /**
     * Reads and writes location2.
     */
    public LiteralExpression  getLiteral() {
        return location2;
    }

    public void setLiteral(LiteralExpression  location2) {
        this.location2 = location2;
    }

    /**
     * Reads and writes the imports set.
     */
    public Set<ReceiverType> getReceiverTypes() {
        return imports;
    }

    public void setReceiverTypes(Set<ReceiverType> imports) {
        this.imports = imports;
    }
}
