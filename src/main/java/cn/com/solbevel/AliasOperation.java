/*
 * Subclasses turn an alias condition into a list element of a taint path for one function.
 */
package cn.com.solbevel;

/**
 * The statement or call under which an alias holds. createExpression gives the flow element that
 * records it in a taint path.
 */
abstract class AliasOperation {
    abstract ListElement createExpression(NodeFactory factory, FunctionDescriptor function);
}
