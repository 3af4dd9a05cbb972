package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Node with an input and an output argument.
 * 
 */
public class InsOutsAltNode extends MethodNodeBase {

    /** the {@link Argument} representing the input. */
    protected Argument ins;

    /** the {@link Argument} representing the output. */
    protected Argument outs;

    /**
     * @param node the element to read from
     */
    public InsOutsAltNode(Element node) {
        super(node);

        // get the ins
        Element ins = XmlUtils.getChild(node, "Ins");
        // A missing Ins or Outs child leaves that field null when validate() runs.
        if (ins != null) {
            this.ins = Argument.parse(XmlUtils.getText(ins));
        }

        // get the outs
        Element outs = XmlUtils.getChild(node, "Outs");
        if (outs != null) {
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
        // The base check runs first. Ins then rejects a return argument, while Outs is treated as
        // an output and may be the return value.
        super.validate();

        // validate the variables
        checkPortUsage(ins, "Ins", false);
        checkPortUsage(outs, "Outs", true);
    }
}
