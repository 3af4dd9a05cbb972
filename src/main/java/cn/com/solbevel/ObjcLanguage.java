/*
 * Objective-C support built on CLanguage. It reports isObjC, supports the OBJC language in
 * addition to whatever CLanguage supports, and names synthetic methods ~lambda.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.NotNull;

class ObjcLanguage extends CLanguage
{
    public boolean isObjC()
    {
        return true;
    }


    public boolean supportsLanguage(Language2 language)
    {
        return language == Language2.OBJC || super.supportsLanguage(language);
    }


    public String toString()
    {
        return "objc";
    }


    public String getDisplayName()
    {
        return "Objective-C";
    }

    @NotNull public String getSyntheticMethodName()
    {
        return "~lambda";
    }
}
