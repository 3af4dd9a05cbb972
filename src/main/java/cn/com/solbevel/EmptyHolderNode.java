/*
 * Adds nothing to NamedHolder and carries only the state NamedHolder defines.
 */
package cn.com.solbevel;

public class EmptyHolderNode extends NamedHolder {
}
