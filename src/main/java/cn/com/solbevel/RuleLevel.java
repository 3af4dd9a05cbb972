/*
 * Three rule levels; RuleLoader gives unknown rule types GENERAL.
 */
package cn.com.solbevel;

public enum RuleLevel {
    GENERAL,
    NEUTRAL,
    SPECIFIC;

}
