/*
 * PL/SQL variant of AnySqlLanguage whose name matching accepts both plsql and sql, ignoring case,
 * rather than only its own name.
 */
package cn.com.solbevel;

class PlsqlLanguage
    extends AnySqlLanguage
{
    public String toString()
    {
        return "plsql";
    }


    public String getDisplayName()
    {
        return "PL/SQL";
    }


    public boolean matchesName(String name)
    {
        return "plsql".equalsIgnoreCase(name) || "sql".equalsIgnoreCase(name);
    }
}
