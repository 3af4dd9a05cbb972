/*
 * Adds no fields or behavior to AstAttributes and carries only inherited state.
 */
package cn.com.solbevel;

public class EmptyAttributes extends AstAttributes {
}
