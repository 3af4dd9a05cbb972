package cn.com.solbevel;

/**
 * A FunctionCallData with one text value, null until set.
 */
public class NamedTextNode extends FunctionCallData {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
