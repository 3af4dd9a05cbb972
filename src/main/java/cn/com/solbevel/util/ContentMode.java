/*
 * Names three content choices: rules only, metadata only, or rules and metadata together.
 */
package cn.com.solbevel.util;

public enum ContentMode {
	RULES_ONLY,
	METADATA_ONLY,
	RULES_AND_METADATA
}
