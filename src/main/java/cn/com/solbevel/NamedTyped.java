/*
 * Gives access to a node's type node and the name it references.
 */
package cn.com.solbevel;

public interface NamedTyped {
    Language getTypeNode();

    String getReferencedName();
}
