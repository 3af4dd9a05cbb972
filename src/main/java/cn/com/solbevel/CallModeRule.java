/*
 * Base for rules that carry an optional call mode read from a Mode child element, with one boolean
 * check per CallMode constant.
 */
package cn.com.solbevel;

import java.util.Locale;

import org.w3c.dom.Element;

public abstract class CallModeRule extends AbstractRule {

    protected CallMode mode;

    /**
     * Mode text is upper-cased and looked up with CallMode.valueOf, so an unknown name throws
     * IllegalArgumentException. Without a Mode child, mode stays null and all four checks return
     * false.
     */
    public CallModeRule(Element xml) {
        super(xml);
        Element modeNode = XmlUtils.getChild(xml, "Mode");
        if (modeNode != null) {
            mode = CallMode.valueOf(XmlUtils.getText(modeNode).toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * 检查是否调用返回模式
     * 
     * @return 是否调用返回模式
     */
    public boolean isCallsReturns() {
        if (mode == CallMode.CALLSRETURNS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否直接调用模式
     * 
     * @return 是否直接调用模式
     */
    public boolean isCalls() {
        if (mode == CallMode.CALLS) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查是否 CALLSMAP 模式
     * 
     * @return 是否 CALLSMAP 模式
     */
    public boolean isCallsMap() {
        if (mode == CallMode.CALLSMAP) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the mode is CALLSMETHOD.
     */
    public boolean isCallsMethod() {
        if (mode == CallMode.CALLSMETHOD) {
            return true;
        } else {
            return false;
        }
    }
}
