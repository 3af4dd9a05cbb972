/*
 * Reuses its parent's BinaryFormatter deserialization check unchanged, differing only in the id it
 * reports.
 */
package cn.com.solbevel;

/**
 * The BinaryFormatter deserialize check of BinaryDeserializeRule, registered under its own id.
 */
public class BinaryFormatterUnsafeDetector extends BinaryDeserializeRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "BinaryFormatterUnsafeDetector";
    }
}
