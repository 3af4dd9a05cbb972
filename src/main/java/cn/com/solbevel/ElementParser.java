/*
 * Declares a code-based config check: tagName() gives the rule id it serves, and parse() inspects
 * that rule's element.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * A configuration check written in code rather than as an xpath. ConfigAnalyzer hands it the
 * parsed file of every config rule whose id equals tagName().
 */
public interface ElementParser {

    String tagName();

    void parse(XPathQuery xpathQuery, Element element, ConfigRule rule);
}
