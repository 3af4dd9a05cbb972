/*
 * Java support variant for JSP: it reports isJsp, prints as jsp, and uses / instead of . as the
 * package separator.
 */
package cn.com.solbevel;

class JspLanguage
    extends JavaLanguage
{
    public boolean isJsp()
    {
        return true;
    }


    public String getPackageSeparator()
    {
        return "/";
    }


    public String toString()
    {
        return "jsp";
    }


    public String getDisplayName()
    {
        return "JSP";
    }
}
