/*
 * Holds reserved name strings, most of them composed from PRODUCT_PREFIX,
 * PRODUCT_PREFIX_UNDERSCORE, TILDE and the Sksy prefixes, so editing a prefix changes every name
 * derived from it. ASM_NAME, ASM_USE_NAME, ASM_DEF_NAME and FILE_SCOPE_INIT_NAME are plain
 * literals and do not follow such edits. SOURCE_ANNOTATIONS writes its tildes as literals rather
 * than using TILDE.
 */
package cn.com.solbevel;

/**
 * Every value is a compile-time constant, so code that uses these fields gets the strings inlined
 * and must be recompiled after a change. Derived fields must stay below the fields they use,
 * because Java rejects simple-name forward references in initializers.
 */
public class SkySystConstants {

    /**  "skysyst" */
    public static final String PRODUCT_PREFIX = "skysyst";

    /** "__skysyst" */
    public static final String PRODUCT_PREFIX_UNDERSCORE = "__skysyst";

    /**
     * Appended after PRODUCT_PREFIX_UNDERSCORE, it gives "__skysyst_castto", the common stem of
     * every CAST_TO name.
     */
    public static final String CAST_TO_SUFFIX = "_castto";

    /**   "__skysyst" +"_castto"; */
    public static final String CAST_TO_FULL = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX;

    /**
     * No separator is inserted before the type word, so CAST_TO_UNSET is "__skysyst_casttounset".
     */
    public static final String CAST_TO_UNSET = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "unset";

    /**
     * Likewise, "__skysyst_castto" plus "string" gives "__skysyst_casttostring".
     */
    public static final String CAST_TO_STRING = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "string";

    /**
     * Gives "__skysyst_casttoint".
     */
    public static final String CAST_TO_INT = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "int";

    /**
     * Gives "__skysyst_casttofloat".
     */
    public static final String CAST_TO_FLOAT = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "float";

    /**
     * Gives "__skysyst_casttobool".
     */
    public static final String CAST_TO_BOOL = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "bool";

    /**
     * Gives "__skysyst_casttoarray".
     */
    public static final String CAST_TO_ARRAY = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "array";

    /**
     * Gives "__skysyst_casttoobject".
     */
    public static final String CAST_TO_OBJECT = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "object";

    /**
     * Gives "__skysyst_casttobinary".
     */
    public static final String CAST_TO_BINARY = PRODUCT_PREFIX_UNDERSCORE + CAST_TO_SUFFIX + "binary";

    /** "@skysyst" */
    public static final String ANNOTATION_PREFIX = "@" + PRODUCT_PREFIX;

    /** "@skysyst-call-target" */
    public static final String CALL_TARGET_ANNOTATION = ANNOTATION_PREFIX + "-call-target";

    /** "@skysyst-return-type" */
    public static final String RETURN_TYPE_ANNOTATION = ANNOTATION_PREFIX + "-return-type";

    /** "~" */
    public static final String TILDE = "~";

    /** "skysyst~dataflow~bridge" */
    public static final String DATAFLOW_BRIDGE_NAME = PRODUCT_PREFIX + TILDE + "dataflow" + TILDE + "bridge";

    /** "~skysyst~dataflow~bridge" */
    public static final String DATAFLOW_BRIDGE_TILDE_NAME = TILDE + PRODUCT_PREFIX + TILDE + "dataflow" + TILDE + "bridge";

    /** "__skysyst_asm" */
    public static final String ASM_NAME = "__skysyst_asm";

    /** "__skysyst_asm_use" */
    public static final String ASM_USE_NAME = "__skysyst_asm_use";

    /** "__skysyst_asm_def" */
    public static final String ASM_DEF_NAME = "__skysyst_asm_def";

    /** "~skysyst~source~annotations" */
    public static final String SOURCE_ANNOTATIONS = "~" + PRODUCT_PREFIX + "~source~annotations";

    /** "Sksy" */
    public static final String SKSY_PREFIX_UPPER = "Sksy";

    /** "sksy" */
    public static final String SKSY_PREFIX_LOWER = "sksy";

    /** "~sksy~annotations~function~" */
    public static final String ANNOTATION_FUNCTION_NAME = TILDE + SKSY_PREFIX_LOWER + "~annotations~function" + TILDE;

    /** "~Sksy~Dummy" */
    public static final String DUMMY_NAME = TILDE + SKSY_PREFIX_UPPER + "~Dummy";

    /** "~sksy~schema~" */
    public static final String SCHEMA_NAME = TILDE + SKSY_PREFIX_LOWER + "~schema~";

    /** "~sksy~box~enum" */
    public static final String BOX_ENUM_NAME = TILDE + SKSY_PREFIX_LOWER + "~box~enum";

    /** "__file_scope_init" */
    public static final String FILE_SCOPE_INIT_NAME = "__file_scope_init";
}
