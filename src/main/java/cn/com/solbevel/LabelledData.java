package cn.com.solbevel;

/**
 * A label string and the element it names, both null until set.
 */
public class LabelledData extends AstAttributes {
    private String label;
    private Element2 labelTarget;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Element2 getLabelTarget() {
        return labelTarget;
    }

    public void setLabelTarget(Element2 labelTarget) {
        this.labelTarget = labelTarget;
    }
}
