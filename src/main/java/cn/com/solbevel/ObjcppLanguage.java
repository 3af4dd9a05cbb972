/*
 * Objective-C++ support that inherits the Objective-C behaviour and also reports itself as
 * Objective-C++ and as part of the C++ family.
 */
package cn.com.solbevel;

class ObjcppLanguage
    extends ObjcLanguage
{
    public boolean isObjCpp()
    {
        return true;
    }


    public boolean isCppFamily()
    {
        return true;
    }


    public String toString()
    {
        return "objcpp";
    }


    public String getDisplayName()
    {
        return "Objective-C++";
    }
}
