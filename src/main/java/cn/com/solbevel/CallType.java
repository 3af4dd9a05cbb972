/*
 * Three constants, one for each kind of alternative call.
 */
package cn.com.solbevel;

/**
 * What an alternative call stands for.
 */
public enum CallType {
    SQL_SERVER_SP,
    STATE_INJECTION,
    STORED_PROCEDURE
}
