/*
 * An empty public subclass of DefaultNodeVisitor that inherits everything and adds nothing.
 */
package cn.com.solbevel;

public class ConcreteNode extends DefaultNodeVisitor {
}
