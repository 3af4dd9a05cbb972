/*
 * Reuses XmlSettingsXxeRules unchanged and overrides only the id under which the check is found.
 */
package cn.com.solbevel;

/**
 * The XmlReaderSettings XXE states of XmlSettingsXxeRules, registered under its own id.
 */
public class XxeSettingsRules extends XmlSettingsXxeRules {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "XxeSettingsRules";
    }
}
