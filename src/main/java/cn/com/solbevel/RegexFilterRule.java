/*
 * Adds to a language-scoped rule the text of an optional StringRegex child. regex stays null when
 * that child is absent and can be replaced later through setRegex.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 含StringRegex的规则被解析对象类
 */
public class RegexFilterRule extends LanguageScopedRule {
    private String regex;
    
    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public RegexFilterRule(Element element) {
        super(element);
        Element stringRegex = XmlUtils.getChild(element, XmlTagNames.stringRegexTag);
        if (stringRegex != null) {
            regex = XmlUtils.getText(stringRegex);
        }
    }
}
