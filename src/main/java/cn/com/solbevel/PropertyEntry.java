/*
 * Holds one parsed properties entry: the unescaped key and value plus the physical line where it
 * starts. PropertyFile.findValue reads the key and value fields directly.
 */
package cn.com.solbevel;

public class PropertyEntry {
    String key;
    String value;
    private int line;

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

    public int getLine() {
        return line;
    }
    public void setLine(int line) {
        this.line = line;
    }

    PropertyEntry(String key, String value, int line) {
        this.key = key;
        this.value = value;
        this.line = line;
    }
}
