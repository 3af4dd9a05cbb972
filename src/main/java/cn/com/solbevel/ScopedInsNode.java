/*
 * Reads an optional Ins child from an XML element, parses its text into an Argument, and checks it
 * through validate as the last step of construction.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Node with an input argument.
 * 
 */
public class ScopedInsNode extends MethodNodeBase {

    /** the {@link Argument} representing the input. */
    protected Argument ins;

    /**
     * @param node the element to read from
     */
    public ScopedInsNode(Element node) {
        // The base constructor runs first, and validate is called only after ins has been
        // assigned, so both the base checks and the Ins check see the fully read node.
        super(node);

        // get the Ins that this rule acts on
        Element ins = XmlUtils.getChild(node, "Ins");
        // A missing Ins leaves ins null when validate() runs.
        if (ins != null) {
            this.ins = Argument.parse(XmlUtils.getText(ins));
        }

        // validate
        validate();
    }

    @Override
    protected void validate() {
        // Ins is checked as an input, so a return argument is logged as an error.
        super.validate();

        // validate the variables
        checkPortUsage(ins, "Ins", false);
    }

    /**
     * @return the input argument.
     */
    public Argument getIns() {
        return ins;
    }
}
