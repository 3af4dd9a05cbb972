/*
 * Shared string constants for SQL statement kinds, attributes of the SQL cursor and of cursors,
 * PL/SQL pseudo names, and marker strings. The SQL names begin with an underscore, and the markers
 * begin with a tilde.
 */
package cn.com.solbevel;

public interface SqlKeywords {

    String SQL_SELECT="_sql_select";
    String SQL_UPDATE="_sql_update";
    String SQL_INSERT="_sql_insert";
    String SQL_DELETE="_sql_delete";
    String SQL_EXECUTE="_sql_execute";
    String SQL_CREATECURSOR="_sql_createcursor";   
    String SQL_OPENCURSOR="_sql_opencursor";          
    String SQL_CLOSECURSOR="_sql_closecursor";        
    String SQL_FETCH="_sql_fetch";                
    String SQL_RAISE="_sql_raise";                

    /**
     * The SQLCURSOR_ attributes are separate constants from the CURSOR_ set below, so the two
     * groups never compare equal.
     */
    String SQLCURSOR_ROWCOUNT="_sqlcursor_rowcount";
    String SQLCURSOR_FOUND="_sqlcursor_found";
    String SQLCURSOR_NOTFOUND="_sqlcursor_notfound";
    String SQLCURSOR_ISOPEN="_sqlcursor_isopen";
    String SQLCURSOR_BULKROWCOUNT="_sqlcursor_bulkrowcount";
    String SQLCURSOR_BULKEXCEPTIONS="_sqlcursor_bulkexceptions";

    String CURSOR_ROWCOUNT="_cursor_rowcount";
    String CURSOR_FOUND="_cursor_found";
    String CURSOR_NOTFOUND="_cursor_notfound";
    String CURSOR_ISOPEN="_cursor_isopen";

    String SQL_PSEUDOFUN="_sql_pseudofun";
    String PLSQL_BLOCK="_plsql_block";
    /**
     * Ends with an underscore and is used as a prefix, not as a complete name.
     */
    String PLSQL_TRIGGER_PREFIX="_plsql_trigger_";

    String TYPE_MARKER="~t";
    /**
     * Begins with TYPE_MARKER, so a startsWith test for TYPE_MARKER also matches this value.
     */
    String CPLUSPLUS_EXCEPTION_MARKER="~t~cplusplus~exception";
    String ANNOTATION_MARKER="~annotation";

}
