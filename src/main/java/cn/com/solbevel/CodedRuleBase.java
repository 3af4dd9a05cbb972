/*
 * Abstract root for coded rules, adding only an id to SpringMvcAnalyzer.
 */
package cn.com.solbevel;

/**
 * Common base: every rule exposes an id used as its registry key.
 */
public abstract class CodedRuleBase extends SpringMvcAnalyzer {

    public abstract String getId();
}
