/*
 * Language support for Java. It matches any language whose support reports isJava, but supports
 * only the JAVA language itself. It uses <static> as the static initializer name and resolves
 * String and Object through the primary name table.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

class JavaLanguage
    extends LanguageSupport
{
    public boolean isJava()
    {
        return true;
    }


    /**
     * JspLanguage extends this class, so JSP languages also match Java here.
     */
    public boolean matchesLanguage(Language2 o)
    {
        return o.support.isJava();
    }


    public boolean supportsLanguage(Language2 language)
    {
        return language == Language2.JAVA;
    }


    public String toString()
    {
        return "java";
    }


    public String getDisplayName()
    {
        return "Java";
    }


    public boolean isStaticInitName(@NotNull String name)
    {
        return name.equals("<static>");
    }


    public TypeRef getStringType(Language2 language)
    {
        // Looks up java.lang.String and returns a pointer type to it rather than the class type
        // itself.
        TypeMeta base = NameTable.getPrimaryContext().lookupType("java.lang.String", Language2.JAVA);
        return TypeRef.of(base).toPointer();
    }


    public boolean isTypeVisible()
    {
        return false;
    }


    public TypeMeta getBaseClass()
    {
        return NameTable.getPrimaryContext().lookupType("java.lang.Object", Language2.JAVA);
    }
}
