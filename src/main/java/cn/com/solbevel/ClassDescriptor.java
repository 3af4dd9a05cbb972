/*
 * Contract for a class-level descriptor that is both Language and Persistable. It tracks imports
 * and a set of function members with add, query and remove operations, and exposes its container,
 * language, type and an open flag.
 */
package cn.com.solbevel;

import java.util.Collection;
import java.util.Set;

public interface ClassDescriptor
    extends Language, Persistable
{
    ConstValue getContainer();

    Set<ConstValue> getImports();

    void addImport(ConstValue importValue);

    void addMember(FunctionDescriptor member);

    Set<FunctionDescriptor> getMembers();

    Collection<FunctionDescriptor> getInnerMembers();

    Collection<FunctionDescriptor> getFieldMembers();

    boolean hasMember(FunctionDescriptor member);

    void removeMember(FunctionDescriptor member);

    Language2 getLanguage();

    TypeRef getType();

    boolean isOpen();

    void setOpen(boolean open);
}
