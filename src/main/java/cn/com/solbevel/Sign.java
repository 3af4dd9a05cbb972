/*
 * Two-valued sign that SignedTag and SignedRule use to mark each tag.
 */
package cn.com.solbevel;

/**
 * Whether a signed tag is added to (PLUS) or removed from (MINUS) a tag set.
 */
public enum Sign {
	PLUS,
	MINUS
}
