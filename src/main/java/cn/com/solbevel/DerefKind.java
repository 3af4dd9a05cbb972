/*
 * Three dereference checker kinds, used as keys for rule-id lookups.
 */
package cn.com.solbevel;

public enum DerefKind {
	STORE_DEREF,
	CHECK_DEREF,
	DEREF_CHECK
}
