/*
 * Inherits all behaviour from ControllerFileRule and overrides only getId, which gives the check a
 * distinct id.
 */
package cn.com.solbevel;

/**
 * The string-argument ControllerBase.File check of ControllerFileRule, registered under its own id.
 */
public class StringFieldDetector extends ControllerFileRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "StringFieldDetector";
    }
}
