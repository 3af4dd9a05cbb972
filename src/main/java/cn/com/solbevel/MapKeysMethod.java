/*
 * Turns a KeysMethod element into a pin node with id suffix "/K" plus its index. The input pin is
 * MapArg accessed through ElementPath.KEYS, the output pin is KeysArg, and the extra pin keeps the
 * plain MapArg.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Map键集合的转出方法。
 * 
 *
 */
public class MapKeysMethod extends PinNode {

    /**
     * 构造函数。
     * 
     * @param context
     *            配置内容。
     * @param i
     *            方法序号。
     * @param owner
     *            规则定义。
     */
    MapKeysMethod(Element context, int i, MapDefinition owner) {
        super(context, "/K" + i, owner);

        String mapArgStr = XmlUtils.getChildText(context, "MapArg");

        String arg = XmlUtils.getChildText(context, "KeysArg");

        inPin = Argument.parseAccess(mapArgStr, ElementPath.KEYS);
        outPin = Argument.parse(arg);
        extraPin = Argument.parse(mapArgStr);
    }
}
