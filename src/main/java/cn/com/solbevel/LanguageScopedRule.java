/*
 * Reads a rule element's match attribute and records whether the rule applies to csharp, aspx or
 * both. The SecurityRule is attached later through setSecurityRule and read back by getScope,
 * which returns null until then.
 */
package cn.com.solbevel;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * 按match属性限定适用范围（csharp/aspx）的规则
 */
public class LanguageScopedRule extends RuleDefinition {
    private SecurityRule securityRule;
    
    private boolean csharp;
    
    private boolean aspx;
    
    public boolean isCsharp() {
        return csharp;
    }

    public boolean isAspx() {
        return aspx;
    }
    
    public SecurityRule getScope() {
        return securityRule;
    }

    public void setSecurityRule(SecurityRule securityRule) {
        this.securityRule = securityRule;
    }
    
    /**
     * 解析规则的适用范围，match属性为空时同时适用于两者
     * @param element 解析的XML元素
     */
    public LanguageScopedRule(Element element) {
        super(element);
        String match = element.getAttribute(XmlTagNames.matchAttr);
        // A blank value, or an absent attribute, for which DOM getAttribute gives an empty string,
        // makes the rule apply to both.
        if (StringUtils.isBlank(match)) {
            csharp = true;
            aspx = true;
        } else {
            // These are substring tests, so "csharp,aspx" sets both flags, "csharp" sets only
            // csharp, and a value naming neither leaves both false.
            if (match.contains("csharp")) {
                csharp = true;
            }
            if (match.contains("aspx")) {
                aspx = true;
            }
        }
    }

}
