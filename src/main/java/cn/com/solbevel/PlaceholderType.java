/*
 * Builds its children in order: the constructor appends the owner first, and each addTypeNode call
 * appends the next type argument after it.
 */
package cn.com.solbevel;

/**
 * A generic instantiation as a type node: no name and no primitive type, its first child the
 * owner type and the other children the type arguments (see TypeNode.isPlaceholder).
 */
public class PlaceholderType extends TypeNode {

    public PlaceholderType(TypeNode owner) {
        appendChild(owner);
    }

    public void addTypeNode(TypeNode argument) {
        appendChild(argument);
    }
}
