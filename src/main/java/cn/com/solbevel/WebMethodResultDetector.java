/*
 * Inherits all of its matching from WebMethodBoolTypeRule and changes only the id it reports
 * under.
 */
package cn.com.solbevel;

/**
 * The WebMethod return check of WebMethodBoolTypeRule, registered under its own id.
 */
public class WebMethodResultDetector extends WebMethodBoolTypeRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "WebMethodResultDetector";
    }
}
