/*
 * Inherits all of FromSqlRule's check and changes only the id it is registered under.
 */
package cn.com.solbevel;

/**
 * The FromSql check of FromSqlRule, registered under its own id.
 */
public class FromSqlDetector extends FromSqlRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "FromSqlDetector";
    }
}
