/*
 * Empty marker interface extended by IssueFilter and IssueMatcher.
 */
package cn.com.solbevel;

public interface Rule {
}
