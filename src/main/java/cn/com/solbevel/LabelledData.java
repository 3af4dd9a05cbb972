/*
 * Holds a label string and the VariableDeclaration it targets. Both accessors store and return
 * references without checks, and both fields start null.
 */
package cn.com.solbevel;

public class LabelledData extends AstAttributes {
    private String label;
    private VariableDeclaration labelTarget;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public VariableDeclaration getLabelTarget() {
        return labelTarget;
    }

    public void setLabelTarget(VariableDeclaration labelTarget) {
        this.labelTarget = labelTarget;
    }
}
