/*
 * An AstAttributes subtype carrying one String, which is null until set.
 */
package cn.com.solbevel;

public class StringAttribute extends AstAttributes {

    private String text;


    public String getText() {
        return text;
    }


    public void setText(String text) {
        this.text = text;
    }


}
