package cn.com.solbevel;

import java.util.List;

/**
 * A rule with a weight, an ID, a description and tags.
 * 
 */
public interface RuleDescriptor extends LoadedRule {

    /** Prefix of internal rules. */
    final String INTERNAL_PREFIX = "internal_rule";

    /** Prefix of custom rules. */
    final String CUSTOM_PREFIX = "custom_";

    /** Legacy rule ID. */
    final String LEGACY_ID = "02000000060000";

    /** Legacy rule version. */
    final String LEGACY_VERSION = "03000020";

    /**
     * The constants above are implicitly public static final. The weight returned here is the kind
     * of value levelFor takes; how a weight maps to an integer level is left to implementations.
     */
    float getWeight();

    /**
     * Gets the ID of this rule.
     * 
     * @return The ID of this rule.
     */
    String getId2();

    /**
     * Gets the description of this rule.
     * 
     * @return The description of this rule.
     */
    String getDescription();

    /**
     * Sets the description of this rule.
     * 
     * @param description The description of this rule.
     */
    void setDescription(String description);

    /**
     * Gets the {@link List} of tags associated with this rule.
     * 
     * @return The {@link List} of tags associated with this rule.
     */
    List<String> getTags();

    /**
     * Sets the {@link List} of tags associated with this rule.
     * 
     * @param tags The {@link List} of tags associated with this rule.
     */
    void setTags(List<String> tags);

    /**
     * Gets the level of this rule for the given weight.
     * 
     * @param weight The weight value.
     * @return The level of this rule for the given weight.
     */
    public int levelFor(float weight);
}
