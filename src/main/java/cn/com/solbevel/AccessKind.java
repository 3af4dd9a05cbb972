/*
 * Selects which suffix AccessBinding appends after the inner text.
 */
package cn.com.solbevel;

enum AccessKind {
	FIELD,
	ARRAY,
	ARRAY_LEN,
}
