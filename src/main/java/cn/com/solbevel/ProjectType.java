/*
 * Three project kinds, each storing the lowercase label that getLabel returns.
 */
package cn.com.solbevel;

public enum ProjectType {
	OLD("old"),
    NEW("new"),
    FSPROJECT("fsproject");

    private String label;

    public String getLabel() {

        return label;
    }
    ProjectType(String label) {

        this.label = label;
    }
}
