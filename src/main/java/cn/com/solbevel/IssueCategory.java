/*
 * Maps each category constant to a fixed label set in its constructor. The labels differ from the
 * constant names, so code that needs the label must call getValue rather than name().
 */
package cn.com.solbevel;

/**
 * Standard categories. getValue returns the label, e.g. CERT gives "cert".
 */
public enum IssueCategory {
    BUG("bug"), 
    CERT("cert"),
    STD("std"),
    YDT("YD/T 3464-2019"),
    GUIDE("guide");

    private String value;
    
    public String getValue(){
        return this.value;
    }

    IssueCategory(String value) {
        this.value = value;
    }
}
