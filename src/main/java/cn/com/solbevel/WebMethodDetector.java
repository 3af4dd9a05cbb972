/*
 * Inherits all of its matching from WebMethodBoolRule2 and changes only the id it reports under.
 */
package cn.com.solbevel;

/**
 * The WebMethod return check of WebMethodBoolRule2, registered under its own id.
 */
public class WebMethodDetector extends WebMethodBoolRule2 {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "WebMethodDetector";
    }
}
