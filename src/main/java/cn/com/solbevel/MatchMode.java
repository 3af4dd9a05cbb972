/*
 * Two match modes, each carrying its lowercase label.
 */
package cn.com.solbevel;

public enum MatchMode {

    NORMAL("normal"),

    EXACT("exact");

    private String label;

    public String getLabel() {
        return label;
    }

    MatchMode(String name) {
        this.label = name;
    }
}
