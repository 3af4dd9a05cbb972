/*
 * Base for per-language behaviour. Most feature queries default to false, and subclasses override
 * the ones their language has. Only toString, getDisplayName and getStringType must be supplied.
 * Name matching, language matching and environment checks are built from these overridable pieces,
 * so a subclass that changes toString also changes what matchesName accepts.
 */
package cn.com.solbevel;

import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class LanguageSupport
{

    public boolean supportsAnnotations()
    {
        return false;
    }


    public boolean isObjCpp()
    {
        return false;
    }


    public boolean isObjC()
    {
        return false;
    }


    public boolean isCppFamily()
    {
        return false;
    }


    public boolean isJava()
    {
        return false;
    }


    public boolean hasPackages()
    {
        return false;
    }


    public boolean isJsp()
    {
        return false;
    }


    public boolean hasEnums()
    {
        return false;
    }


    public boolean isJavaScript()
    {
        return false;
    }


    public boolean hasNestedTypes()
    {
        return false;
    }


    public boolean hasLambdas()
    {
        return false;
    }


    public boolean hasDefaultMethods()
    {
        return false;
    }


    public boolean hasStaticImports()
    {
        return false;
    }


    public boolean isDynamic()
    {
        return false;
    }


    public boolean hasGenerics()
    {
        return false;
    }


    public boolean hasInterfaces()
    {
        return false;
    }


    public boolean hasInheritance()
    {
        return false;
    }


    public boolean isTypeChecked()
    {
        return false;
    }


    public boolean hasOverloads()
    {
        return false;
    }


    public boolean hasFields()
    {
        return false;
    }


    public boolean hasStructs()
    {
        return false;
    }


    public boolean hasUnions()
    {
        return false;
    }


    public boolean hasPointers()
    {
        return false;
    }


    public boolean hasTemplates()
    {
        return false;
    }


    public boolean hasVisibility()
    {
        return false;
    }


    public boolean hasAccessModifiers()
    {
        return false;
    }


    public boolean hasFinalModifier()
    {
        return false;
    }


    public boolean hasAsync()
    {
        return false;
    }


    public boolean hasWildcards()
    {
        return false;
    }


    /**
     * Unlike the other feature flags, enumerable defaults to true; JavaScript overrides it to
     * false.
     */
    public boolean isEnumerable()
    {
        return true;
    }


    /**
     * Matches only when the given language holds this very support object; null never matches.
     */
    public boolean matchesLanguage(Language2 o)
    {

        return o != null && (this == o.support);
    }


    /**
     * Defaults to exact matching; subclasses widen it, as ObjcLanguage does by also accepting
     * OBJC.
     */
    public boolean supportsLanguage(Language2 language)
    {
        return matchesLanguage(language);
    }


    /**
     * Separator between package name parts; JSP overrides it to /.
     */
    public String getPackageSeparator()
    {
        return ".";
    }


    public abstract TypeRef getStringType(Language2 language);


    public boolean hasSourceSupport()
    {
        return true;
    }


    public boolean isTypeVisible()
    {
        return true;
    }


    public boolean isRecordLike()
    {
        return false;
    }


    public boolean hasInnerTypes()
    {
        return false;
    }


    /**
     * No common base class by default; Java returns java.lang.Object.
     */
    public TypeMeta getBaseClass()
    {
        return null;
    }


    /**
     * Null means the language has no synthetic method name; JavaScript and Objective-C supply one.
     */
    @Nullable public String getSyntheticMethodName()
    {
        return null;
    }


    @Nullable public String getEnvironmentName()
    {
        return null;
    }

    /**
     * Returns an empty set rather than null, so callers can iterate without a null check.
     */
    @NotNull public PersistentSet<String> getSpecialNames()
    {
        return PersistentSet.empty();
    }


    public boolean isScriptLanguage()
    {
        return false;
    }


    public boolean hasPrototypes()
    {
        return false;
    }


    public boolean usesEnvironmentScope()
    {
        return false;
    }


    public boolean hasExtendedSyntax()
    {
        return false;
    }


    public boolean hasOperators()
    {
        return false;
    }


    public boolean hasMacros()
    {
        return false;
    }

    /**
     * There is no default global name: calling this on a language that does not override it throws
     * NoSuchElementException. JavaScript supplies ~global.
     */
    @NotNull public String getGlobalName()
    {
        throw new NoSuchElementException();
    }


    public abstract String toString();


    public abstract String getDisplayName();


    /**
     * Case-insensitive comparison against toString; for Java, both java and JAVA match.
     */
    public boolean matchesName(String name)
    {
        return toString().equalsIgnoreCase(name);
    }


    public boolean isIgnoredType(@Nullable TypeRef type)
    {
        return false;
    }


    /**
     * Final. A type counts as an environment type only if it is non-null, its upper bound is a
     * ClassType, and the isEnvironmentClass hook accepts its TypeMeta. The null check comes first,
     * so the later calls never run on null.
     */
    public final boolean isEnvironmentType(@Nullable TypeRef type)
    {
        return type != null && (type.getUpperBound() instanceof ClassType) && isEnvironmentClass(type.getTypeMeta());
    }


    protected boolean isEnvironmentClass(@NotNull TypeMeta typeMeta)
    {
        return false;
    }

    /**
     * Default static initializer name. Java replaces it with <static>, and JavaScript adds
     * ~file_function alongside it.
     */
    public boolean isStaticInitName(@NotNull String name)
    {
        return name.equals("clinit^");
    }
}
