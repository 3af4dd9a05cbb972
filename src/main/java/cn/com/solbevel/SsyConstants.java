/*
 * Holds reserved name strings built from two case variants of one prefix, UPPER_PREFIX and
 * LOWER_PREFIX, joined with "__" or "~" separators. TMP_NAME and the two ValidateRequest names use
 * UPPER_PREFIX, while the other composed names use LOWER_PREFIX. EXTERN_DOT_NAME extends
 * EXTERN_NAME by a dot.
 */
package cn.com.solbevel;

/**
 * All fields are compile-time String constants, so code that uses them gets the values inlined and
 * needs recompiling after an edit. Each derived field has to stay below UPPER_PREFIX, LOWER_PREFIX
 * or EXTERN_NAME, whichever it names directly.
 */
public class SsyConstants {

    /** "SSY" */
    public static final String UPPER_PREFIX = "SSY";

    /** "ssy" */
    public static final String LOWER_PREFIX = "ssy";

    /** "__SSY_tmp" */
    public static final String TMP_NAME = "__" + UPPER_PREFIX + "_tmp";

    /** "__ssy__object" */
    public static final String OBJECT_NAME = "__" + LOWER_PREFIX + "__object";

    /** "~ssy~toplevel~method" */
    public static final String TOPLEVEL_METHOD_NAME = "~" + LOWER_PREFIX + "~toplevel~method";

    /** "~ssy~extern~" */
    public static final String EXTERN_NAME = "~" + LOWER_PREFIX + "~extern~";

    /** "~ssy~extern~." */
    public static final String EXTERN_DOT_NAME = EXTERN_NAME + ".";

    /** "~ssy~hasexceptionoccurred" */
    public static final String HAS_EXCEPTION_NAME = "~" + LOWER_PREFIX + "~hasexceptionoccurred";

    /** "~ssy~dotnet~" */
    public static final String DOTNET_NAME = "~" + LOWER_PREFIX + "~dotnet~";

    /** "~ssy~unknown" */
    public static final String UNKNOWN_NAME = "~" + LOWER_PREFIX + "~unknown";

    /** "__SSY__ValidateRequestFalse" */
    public static final String VALIDATE_REQUEST_FALSE = "__" + UPPER_PREFIX + "__ValidateRequestFalse";

    /** "__SSY__ValidateRequestOmitted" */
    public static final String VALIDATE_REQUEST_OMITTED = "__" + UPPER_PREFIX + "__ValidateRequestOmitted";

    /** "~ssy~type_info" */
    public static final String TYPE_INFO_NAME = "~" + LOWER_PREFIX + "~type_info";

    /** "~ssy~runtime~sizeof" */
    public static final String SIZEOF_NAME = "~" + LOWER_PREFIX + "~runtime~sizeof";

    /** "~ssy~dynamic~cast" */
    public static final String DYNAMIC_CAST_NAME = "~" + LOWER_PREFIX + "~dynamic~cast";

    /** "~ssy~cpp~some_int" */
    public static final String CPP_SOME_INT_NAME = "~" + LOWER_PREFIX + "~cpp~some_int";

    /** "~ssy~atomic_init" */
    public static final String ATOMIC_INIT_NAME = "~" + LOWER_PREFIX + "~atomic_init";

    /** "~ssy~atomic" */
    public static final String ATOMIC_NAME = "~" + LOWER_PREFIX + "~atomic";

}
