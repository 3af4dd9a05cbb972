/*
 * Adds nothing to FunctionDeclData; GeneratedFunDecl creates this as its attribute record.
 */
package cn.com.solbevel;

public class FunctionDataImpl extends FunctionDeclData {
}
