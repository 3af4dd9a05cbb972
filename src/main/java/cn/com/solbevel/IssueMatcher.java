package cn.com.solbevel;

/**
 * Rule used to test whether a LoadedRule matches this object.
 */
public interface IssueMatcher extends Rule {

    /**
     * Check if the given rule matches this object
     *
     * @param rule the rule to check
     * @return true if the given object matched this object
     */
    boolean matches(LoadedRule rule);

}
