/*
 * Read-only view of a class-like Symbol. It answers abstractness and generic flag tests, and
 * exposes its members, interfaces, superclasses, nested classes and two kinds of annotation data.
 */
package cn.com.solbevel;

import java.util.Set;

public interface ClassInfo2 extends Symbol
{
    boolean isAbstract();
    
    ClassInfo[] getMembers();
    
    ClassInfo2[] getInterfaces();
    
    ClassInfo2[] getSuperclasses();
    
    Annotation3[] getAnnotations3();
    
    Set<? extends ClassInfo2> getNested();
    
    Language getAnnotations();
    
    boolean hasFlag(long p0);
}
