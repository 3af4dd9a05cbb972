/*
 * Names the five list operations that ListMethod.getKind reports.
 */
package cn.com.solbevel;

/**
 * 链表方法类型。
 * 
 * 
 *
 */
public enum ListMethodKind {
	INIT, GET, REMOVE, ADD, READ
}
