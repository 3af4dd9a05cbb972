/*
 * Attribute record holding a single char value, the zero char until set.
 */
package cn.com.solbevel;

public class CharData extends AstAttributes {
    private char charValue;

    public char getCharValue() {
        return charValue;
    }

    public void setCharValue(char charValue) {
        this.charValue = charValue;
    }
}
