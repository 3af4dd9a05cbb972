/*
 * An AstAttributes subtype that adds no state or behaviour of its own.
 */
package cn.com.solbevel;

public class DefaultAttribute extends AstAttributes {


}
