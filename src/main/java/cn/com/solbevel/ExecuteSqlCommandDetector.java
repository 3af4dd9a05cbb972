/*
 * Subclasses ExecuteSqlRule and overrides only the id, so it checks exactly as its parent does.
 */
package cn.com.solbevel;

/**
 * The ExecuteSqlCommand check of ExecuteSqlRule, registered under its own id.
 */
public class ExecuteSqlCommandDetector extends ExecuteSqlRule {

    // No built-in rule names this check: a rule file binds to it by this id.
    @Override
    public String getId() {
        return "ExecuteSqlCommandDetector";
    }
}
