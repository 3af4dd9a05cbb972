package cn.com.solbevel;

/**
 * A Declaration2 with one text value, null until set.
 */
public class NamedTextNode extends Declaration2 {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
