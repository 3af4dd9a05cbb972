/*
 * Base support for SQL dialects whose string type is always TypeRef.STRING, whatever language is
 * passed.
 */
package cn.com.solbevel;

/**
 * Support shared by the SQL dialects; PL/SQL extends it.
 */
abstract class AnySqlLanguage
    extends LanguageSupport
{
    /**
     * SQL strings are the VARCHAR type.
     */
    public TypeRef getStringType(Language2 language)
    {
        return TypeRef.STRING;
    }
}
