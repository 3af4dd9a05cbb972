/*
 * Language support for JavaScript, marked as a script language that uses environment scopes. It
 * has fixed tilde-prefixed names for synthetic methods, the environment and the global object, and
 * a fixed set of special property names.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class JavaScriptLanguage
    extends LanguageSupport
{
    public boolean isJavaScript()
    {
        return true;
    }


    public boolean isEnumerable()
    {
        return false;
    }


    public String toString()
    {
        return "javascript";
    }


    public String getDisplayName()
    {
        return "JavaScript";
    }


    public TypeRef getStringType(Language2 language)
    {
        TypeMeta base = NameTable.getPrimaryContext().lookupType("String", Language2.JAVASCRIPT);
        return TypeRef.of(base).toPointer();
    }


    public boolean isTypeVisible()
    {
        return true;
    }

    @NotNull public String getSyntheticMethodName()
    {
        return "~method";
    }

    @NotNull public String getEnvironmentName()
    {
        return "~environment";
    }

    @NotNull public PersistentSet<String> getSpecialNames()
    {
        return specialNames;
    }


    /**
     * Environment classes are recognised only by the raw-name suffix ~~envClass.
     */
    protected boolean isEnvironmentClass(@NotNull TypeMeta typeMeta)
    {
        return typeMeta.getRawName().endsWith("~~envClass");
    }


    /**
     * Keeps the base name clinit^ and also treats ~file_function as a static initializer name.
     */
    public boolean isStaticInitName(@NotNull String name)
    {
        return super.isStaticInitName(name) || name.equals("~file_function");
    }


    public boolean isScriptLanguage()
    {
        return true;
    }


    public boolean usesEnvironmentScope()
    {
        return true;
    }


    /**
     * A type is ignored when its meta has a non-null raw name that contains no tilde and is not
     * the dynamic type's name; for example, a raw name Foo is ignored while Foo~1 is not. A null
     * type or a null meta is never ignored.
     */
    public boolean isIgnoredType(@Nullable TypeRef type)
    {
        if (type == null) { return false; }
        TypeMeta meta = type.getTypeMeta();
        if (meta == null) { return false; }
        String name = meta.getRawName();
        return (name != null) && (!name.contains("~")) && (!name.equals(DynamicType.getTypeName()));
    }

    @NotNull public String getGlobalName()
    {
        return "~global";
    }

    /**
     * Built once by chaining plus from __proto__ and shared by all instances; getSpecialNames
     * returns it directly.
     */
    static PersistentSet<String> specialNames =
        new PersistentSet<String>("__proto__")
            .plus("~t~parent")
            .plus("~environment")
            .plus("$scope");
}
