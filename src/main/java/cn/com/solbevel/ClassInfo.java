/*
 * Describes a class symbol for lookup: its type parameters, its superclass and interfaces as
 * XrefTypeRef values, its members, constructors, inner and nested classes, annotations, and
 * flag-based status tests.
 */
package cn.com.solbevel;

import java.util.Collection;

public interface ClassInfo extends Symbol {


    String[] getTypeParameters();



    XrefTypeRef[] getInterfaces();



    XrefTypeRef getSuperclass();



    boolean isAnnotation();

    boolean isStatic();

    Collection<? extends IndexedMember> getMembers();

    XrefTypeRef[] getConstructors();

    ClassInfo[] getInnerClasses();

    boolean hasFlag(long flag);

    Language2 getAnnotations();

    boolean isDeprecated();

    boolean isSynthetic();

    Collection<? extends ClassInfo> getNestedClasses();

}
