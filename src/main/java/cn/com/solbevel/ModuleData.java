package cn.com.solbevel;

import java.util.Set;

/**
 * Module-level attributes. Every field is null or false until set, and setters store the given
 * objects by reference.
 */
public class ModuleData extends AstAttributes{
    private String moduleName;
    private String packageName;
    private String fileName;
    private CompositeNode owner;
    /**
     * volatile makes each get and set visible across threads. A get followed by a set is still not
     * atomic, so two threads can both store a value.
     */
    private volatile TypeRef cache;
    private Language scopeRef;
    /**
     * ownerNode holds a ModifierSet; the owning CompositeNode is in owner.
     */
    private ModifierSet ownerNode;
    /**
     * The wildcard lets a set of any Environment subtype be stored. Through this type it can only
     * be read; adding elements does not compile, except null.
     */
    private Set<? extends Environment> dependencies;
    private boolean openFlag;
    private Literal2  location2;
    private Set<ReceiverType> imports;

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public CompositeNode getOwner() {
        return owner;
    }

    public void setOwner(CompositeNode owner) {
        this.owner = owner;
    }

    public TypeRef getCache() {
        return cache;
    }

    public void setCache(TypeRef cache) {
        this.cache = cache;
    }

    public Language getScopeRef() {
        return scopeRef;
    }

    public void setScopeRef(Language scopeRef) {
        this.scopeRef = scopeRef;
    }

    public ModifierSet getOwnerNode() {
        return ownerNode;
    }

    public void setOwnerNode(ModifierSet ownerNode) {
        this.ownerNode = ownerNode;
    }

    public Set<? extends Environment> getDependencies() {
        return dependencies;
    }

    public void setDependencies(Set<? extends Environment> dependencies) {
        this.dependencies = dependencies;
    }

    public boolean isOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        this.openFlag = openFlag;
    }

    public Literal2  getLocation2() {
        return location2;
    }

    public void setLocation2(Literal2  location2) {
        this.location2 = location2;
    }

    public Set<ReceiverType> getImports() {
        return imports;
    }

    public void setImports(Set<ReceiverType> imports) {
        this.imports = imports;
    }
}
