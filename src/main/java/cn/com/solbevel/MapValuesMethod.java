/*
 * Turns a ValuesMethod element into a pin node with id suffix "/V" plus its index. The input is
 * MapArg accessed through ElementPath.ANY_NAME, the output is ValuesArg, and the extra pin is the
 * plain MapArg.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * Map值集合的转出方法。
 * 
 *
 */
public class MapValuesMethod extends PinNode {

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
	MapValuesMethod(Element context, int i, MapDefinition owner) {
		super(context, "/V" + i, owner);

		String mapArgStr = XmlUtils.getChildText(context, "MapArg");

		String arg = XmlUtils.getChildText(context, "ValuesArg");

		inPin = Argument.parseAccess(mapArgStr, ElementPath.ANY_NAME);
		outPin = Argument.parse(arg);
		extraPin = Argument.parse(mapArgStr);
	}
}
