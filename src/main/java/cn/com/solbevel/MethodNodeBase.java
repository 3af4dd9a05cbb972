package cn.com.solbevel;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Base class for nodes with a method definition scope. Subclasses validate their
 * arguments in validate().
 * 
 */
public abstract class MethodNodeBase extends AbstractRule implements ContextAware {

    /** {@link Logger} instance. */
    private final static Logger log = Logger.getLogger(MethodNodeBase.class);

    /** This contains the scope definition for this node. */
    protected ContextFilter methodDefinition;

    @Override
    public void setScope(ContextFilter scope) {
        // Replacing the scope after construction does not rerun validate().
        this.methodDefinition = scope;
    }

    /**
     * Constructor that parses the specified rule.
     * 
     * @param node The {@link Element} to read the information from.
     */
    public MethodNodeBase(Element node) {
        super(node);

        // parse out the scope
        Element definition = XmlUtils.getChild(node, "MethodDefinition");
        // Without a MethodDefinition the scope stays null, so checkPortUsage skips the
        // static-method check.
        if (definition != null) {
            this.methodDefinition = XmlUtils.parseMethodDefinition(definition);
        }
    }

    /**
     * returns the scope definition for this node.
     */
    @Override
    public ContextFilter getScope() {
        return methodDefinition;
    }

    /**
     * A no-op here. Subclasses call it at the end of their own constructors, once their argument
     * fields are set.
     */
    protected void validate() {
    }

    /**
     * Checks if an argument is being used correctly.
     * 
     * @param arg The {@link Argument} to check.
     * @param name The {@link String} name of this argument
     * @param isOut Whether the argument is expected to be an output.
     */
    protected void checkPortUsage(Argument arg, String name, boolean isOut) {
        // static methods cannot use this
        if (methodDefinition instanceof MethodFilter
            && ((MethodFilter) methodDefinition).allowsModifier(Modifier.STATIC)
            && arg.isThis()) {
            // Applies only when the scope is a MethodFilter that allows STATIC. The problem is
            // only logged; the node is still built.
            log.error(name + "错误的匹配this");
        }

        if (!isOut) {
            // Only outputs may be the return value; an input bound to return is logged as an
            // error.
            if (arg.isReturn()) {
                log.error(name + "错误的匹配return");
            }
        }
    }
}
