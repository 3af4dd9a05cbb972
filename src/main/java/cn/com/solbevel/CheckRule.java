/*
 * A rule built from an XML element. Besides what the base class reads, it passes itself to
 * XmlUtils.readScope and parses an optional Check child, which getExtra returns; getScope returns
 * what setScope last stored.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

public class CheckRule extends AbstractRule implements ContextAware{
    protected ContextFilter matcher;
    protected Check check;

    public CheckRule(Element ele) {
        super(ele);
        XmlUtils.readScope(this, ele);
        Element check = XmlUtils.getChild(ele, "Check");
        if (check != null) {
            this.check = Check.parse(check, false);
        }
    }

    @Override
    public ContextFilter getScope() {
        return matcher;
    }

    @Override
    public Check getExtra() {
        return check;
    }

    @Override
    public void setScope(ContextFilter matcher) {
        this.matcher = matcher;
    }
}
