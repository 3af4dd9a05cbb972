/*
 * Attribute record for a class declaration. It holds a name, super and interface TypeRefs, an
 * abstract flag, modifiers, a member list of ResolvedType and a list of annotation nodes. Only one
 * interface TypeRef fits here. Lists are stored as given and stay null until set.
 */
package cn.com.solbevel;

import java.util.List;

public class ClassDeclData extends AstAttributes {
    private String name;
    private TypeRef superType;
    private TypeRef interfaceType;
    /**
     * isAbstract reads only this flag; nothing in this class keeps it in step with the modifiers
     * set.
     */
    private boolean abstractFlag;
    private ModifierSet modifiers;
    private List<ResolvedType> members;
    private List<CompositeNode>  annotations;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TypeRef getSuperType() {
        return superType;
    }

    public void setSuperType(TypeRef superType) {
        this.superType = superType;
    }

    public TypeRef getInterfaceType() {
        return interfaceType;
    }

    public void setInterfaceType(TypeRef interfaceType) {
        this.interfaceType = interfaceType;
    }

    public boolean isAbstract() {
        return abstractFlag;
    }

    public void setAbstract(boolean abstractFlag) {
        this.abstractFlag = abstractFlag;
    }

    public ModifierSet getModifiers() {
        return modifiers;
    }

    public void setModifiers(ModifierSet modifiers) {
        this.modifiers = modifiers;
    }

    public List<ResolvedType> getMembers() {
        return members;
    }

    public void setMembers(List<ResolvedType> members) {
        this.members = members;
    }

    public List<CompositeNode> getAnnotations() {
        return annotations;
    }

    public void setAnnotations(List<CompositeNode> annotations) {
        this.annotations = annotations;
    }
}
