/*
 * Answers which languages the C family covers and which type represents strings; subclasses
 * inherit both unless they override them.
 */
package cn.com.solbevel;

/**
 * Support shared by the C family; Objective-C extends it.
 */
abstract class CLanguage
    extends LanguageSupport
{
    /**
     * Accepts C and C++.
     */
    public boolean supportsLanguage(Language2 language)
    {
        return language == Language2.C || language == Language2.CPP;
    }


    /**
     * A C string is a pointer to char.
     */
    public TypeRef getStringType(Language2 language)
    {
        return TypeRef.CHAR.toPointer();
    }
}
