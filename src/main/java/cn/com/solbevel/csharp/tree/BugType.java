/*
 * Kinds of findings that the front end raises without any rule.
 */
package cn.com.solbevel.csharp.tree;

/**
 * Kind of a finding that the front end reports itself.
 */
public enum BugType {
	PASSWORD_IN_COMMENT,
	CODE_COMPLEX,
	PUBLIC_FIELD_ACCESS
}
