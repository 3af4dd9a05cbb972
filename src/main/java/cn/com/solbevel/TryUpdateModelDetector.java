/*
 * Reuses all the checking logic of UpdateModelValueProviderRule and changes only the id it is
 * looked up by.
 */
package cn.com.solbevel;

/**
 * The UpdateModel/TryUpdateModel value-provider check of UpdateModelValueProviderRule, registered under its own id.
 */
public class TryUpdateModelDetector extends UpdateModelValueProviderRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "TryUpdateModelDetector";
    }
}
