/*
 * Rule base that also requires each concrete rule to supply an identifier string.
 */
package cn.com.solbevel;

public abstract class KeyedRuleBase extends RuleBase {

    public abstract String getId();

}
