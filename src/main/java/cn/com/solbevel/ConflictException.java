/*
 * Checked exception with no message or state, declared by KillSet's constructor to report a
 * conflict.
 */
package cn.com.solbevel;

public final class ConflictException extends Exception {}
