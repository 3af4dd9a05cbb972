/*
 * Reads optional Ins and Outs children from an XML element and parses each one's text into an
 * Argument. Only after both are read does it call validate, which applies the base checks and then
 * checks Ins as an input and Outs as an output.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Node with an input and an output argument.
 * 
 */
public class ScopedInsOutsNode extends MethodNodeBase {

    /** the {@link Argument} representing the input. */
    protected Argument ins;

    /** the {@link Argument} representing the output. */
    protected Argument outs;

    /**
     * @param node the element to read from
     */
    public ScopedInsOutsNode(Element node) {
        // validate is called at the end of this constructor, after both fields are assigned, so
        // checkPortUsage sees the two arguments parsed from this element.
        super(node);

        // get the input
        Element ins = XmlUtils.getChild(node, "Ins");
        // A missing Ins or Outs child leaves that field null.
        if (ins != null) {
            this.ins = Argument.parse(XmlUtils.getText(ins));
        }

        // get the output
        Element outs = XmlUtils.getChild(node, "Outs");
        if (outs != null) {
            // Outs is read independently of Ins, so either one may be present without the other.
            this.outs = Argument.parse(XmlUtils.getText(outs));
        }

        // validate
        validate();
    }

    /**
     * @return the input argument.
     */
    public Argument getIns() {
        return ins;
    }

    /**
     * @return the output argument.
     */
    public Argument getOuts() {
        return outs;
    }

    @Override
    protected void validate() {
        // Ins is checked as an input, so a return argument is logged as an error. Outs is checked
        // as an output, so a return argument is accepted there.
        super.validate();

        // validate the variables
        checkPortUsage(ins, "Ins", false);
        checkPortUsage(outs, "Outs", true);
    }
}
