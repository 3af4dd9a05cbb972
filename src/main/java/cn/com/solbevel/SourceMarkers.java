/*
 * String markers shared across the program to tag synthetic names and statements.
 */
package cn.com.solbevel;

public interface SourceMarkers {
	String STATIC_PREFIX = "S~~"; //$NON-NLS-1$
	String FIELD_PREFIX = "F~~"; //$NON-NLS-1$
	String THROW_MARKER = "__throw__"; //$NON-NLS-1$
	String CATCH_MARKER = "__catch__"; //$NON-NLS-1$
	String TRY_MARKER = "__try__"; //$NON-NLS-1$
	String FINALLY_MARKER = "__finally__"; //$NON-NLS-1$
	String LABEL_MARKER = "__L__"; //$NON-NLS-1$
	String INSTANCEOF_MARKER = "__instanceof"; //$NON-NLS-1$
	/**
	 * Matching should compare whole strings: the default-empty marker begins with the default
	 * marker, and the synchronized marker begins with the synchronize marker.
	 */
	String INLINE_MARKER = "__inline__";
	String SWITCH_MARKER = "__switch__";
	String JUMP_TABLE_MARKER = "__jump_table__";
	String DEFAULT_MARKER = "__default__";
	String CHECK_MARKER = "__check__";
	String CONDITIONAL_ACCESS_MARKER = "__ConditionalAccess__";
	String DEFAULT_EMPTY_MARKER = "__default__empty_";
	String CASE_MARKER = "__case__";
	String CONTINUE_MARKER = "__continue__";
	String BREAK_MARKER = "__break__";
	String INSTANCE_INITS_MARKER = "__SSY__instance_inits";
	/**
	 * Same string as `INSTANCEOF_MARKER`, so comparisons cannot tell the two apart; the same holds
	 * for the two conditional-access markers.
	 */
	String INSTANCEOF_CHECK_MARKER = "__instanceof";
	String SYNCHRONIZE_MARKER = "__synchronize";
	String SYNCHRONIZED_MARKER = "__synchronized__";
	String CONDITIONAL_ACCESS_ALT_MARKER = "__ConditionalAccess__";

}
