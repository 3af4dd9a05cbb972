/*
 * Carries one rule's name, title, category, severity and a list of values through plain getters
 * and setters. There are no checks, no defaults and no shared state beyond the list's starting
 * empty value.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain value holder for a rule's name, title, category and severity.
 */
public class RuleScopeDescriptor {

    private String name;
    private String title;
    private String category;
    private String severity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Starts as an empty list, so getValues does not return null until setValues is given null.
     */
    private List<String> values = new ArrayList<String>();

    public List<String> getValues() {
        return values;
    }

    /**
     * Stores the given list itself, not a copy. Later changes the caller makes to that list show
     * through getValues.
     */
    public void setValues(List<String> values) {
        this.values = values;
    }
}
