package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Node with an input argument and a tag flag.
 * 
 */
public class InsTaggedNode extends MethodNodeBase {

    /** the {@link Argument} representing the input. */
    protected Argument ins;

    /** Whether this node is tagged. */
    private boolean tagged = false;

    /**
     * @param node the element to read from
     */
    public InsTaggedNode(Element node) {
        super(node);

        // get the variable that this rule acts on
        Element ins = XmlUtils.getChild(node, "Ins");
        // Fields are read before validate() runs at the end of this constructor. An overridden
        // validate called from the base constructor would see them unset. A missing Ins leaves ins
        // null.
        if (ins != null) {
            this.ins = Argument.parse(XmlUtils.getText(ins));
        }

        // get the tag flag
        Element isTag = XmlUtils.getChild(node, "Tag");
        if (isTag != null) {
            // parseBoolean yields true only for "true" in any case; any other text, or null, gives
            // false.
            this.tagged = Boolean.parseBoolean(XmlUtils.getText(isTag));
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

    @Override
    protected void validate() {
        // Ins is checked as an output here, so a return argument is accepted, unlike in ScopedInsNode.
        super.validate();

        // validate the variables
        checkPortUsage(ins, "Ins", true);
    }

    public boolean isTagged() {
        return tagged;
    }

}
