/*
 * A name-table entry for a variable known only by its name, scope and source location, with no
 * declaration node behind it. It reports the VARIABLE kind and the ANY type, takes its language
 * from the scope's namespace, and has no owner, container, imports or members; calls that would
 * add, check or remove members or change openness throw UnsupportedOperationException. Its
 * serialization hooks write and read nothing, and ordering uses class name, then display name.
 */
package cn.com.solbevel;

import cn.com.solbevel.util.CompareUtils;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A 'pure' NameTable variable. Designed for dynamic languages that do not have an environment
 * variable declaration syntax and instead permit side effectual resolution of variables.
 *
 * This allows them to have variable resolution without relying on the semantics of other AST nodes.
 *
 */
@SerializerAnnotation
public class VariableSymbol implements ClassDescriptor {
    /**
     * Serves as name, simple name, legacy name and display name alike.
     */
    private final String name;
    private final ScopedName scope;
    private final SourceLocation location;

    public VariableSymbol(String name, ScopedName scope, SourceLocation location) {
        this.name = name;
        this.scope = scope;
        this.location = location;
    }

    @Override
    public Kind getKind() {
        return Kind.VARIABLE;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getQualifier() {
        return null;
    }

    @Override
    public String getSimpleName() {
        return getName();
    }

    @Deprecated
    public String getLegacyName(){
        return getName();
    }

    @Override
    public String getDisplayName() {
        return name;
    }
    public String getSignature() {
        return null;
    }

    public SourceLocation getLocation() {
        return location;
    }

    @Override
    public TypeRef getType() {
        // Always ANY, whatever the name or scope.
        return TypeRef.ANY;
    }

    @Override
    public TypeMeta getOwner() {
        return null;
    }

    @Override
    public ScopedName getScopedName() {
        return scope;
    }

    @Override
    public ConstValue getContainer() {
        return null;
    }

    @Override
    public Set<ConstValue> getImports() {
        return Collections.emptySet();
    }

    @Override
    public void addImport(ConstValue cv) {
        // Imports and members cannot be added; the getters return empty sets instead of throwing.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addMember(FunctionDescriptor fd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<FunctionDescriptor> getMembers() {
        return Collections.emptySet();
    }

    @Override
    public Collection<FunctionDescriptor> getInnerMembers() {
        return Collections.emptySet();
    }

    @Override
    public Collection<FunctionDescriptor> getFieldMembers() {
        return Collections.emptySet();
    }

    @Override
    public boolean hasMember(FunctionDescriptor fd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeMember(FunctionDescriptor fd) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Language2 getLanguage() {
        // Needs a non-null scope, since the language is read from its namespace.
        return scope.getNamespace();
    }

    /**
     * Nothing is written, so name, scope and location are not carried through this hook.
     */
    @Override
    public void writeState(ObjectOutputStream out) {

    }

    @Override
    public void readState(ObjectInputStream in) {

    }

    @Override
    public boolean isOpen() {
        return false;
    }

    @Override
    public void setOpen(boolean open) {
        throw new UnsupportedOperationException();
    }

    public EngineResolvableRef toTreeNode(AnalysisEngine analysisResult) {
        // Wraps this symbol together with the given analysis result in a NameTableDataRef.
        return new NameTableDataRef(this, analysisResult);
    }

    @Override
    public int compareTo(@NotNull Object o) {
        // Identity short-cut; objects of different classes are then ordered by class name first.
        if (this == o) return 0;

        int cnt;

        if ((cnt = CompareUtils.compare(getClass().getName(), o.getClass().getName(), 1)) != 0) {
            return cnt;
        }
        // Display names decide next; scope and location play no part, so variables named x in two
        // different scopes compare as 0.
        if ((cnt = CompareUtils.compare(this.getDisplayName(), ((VariableSymbol) o).getDisplayName(), 1)) != 0) {
            return cnt;
        }
        return 0;
    }

    @Override
    public AbstractSourceLocation getNode() {
        // The node is the source location itself.
        return getLocation();
    }
}
