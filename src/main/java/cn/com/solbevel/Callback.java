/*
 * Single hook the analyzer calls with the visit target, rule repository and key.
 */
package cn.com.solbevel;

public abstract interface Callback
{
  public abstract void apply(VisitTarget target, RuleRepository ruleSet, String key);
}
