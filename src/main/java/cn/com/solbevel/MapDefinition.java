/*
 * Holds the map operations parsed from one configuration element. PutMethod children become
 * WriteMapNode entries and GetMethod children become ReadMapNode entries. ValuesMethod and
 * KeysMethod children both go into the single iterationMethods list. hasKeys records whether any
 * KeysMethod was present.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * Map相关定义。
 * 
 *
 */

public class MapDefinition extends AbstractRule {

	private static final Logger logger = Logger
			.getLogger(MapDefinition.class);

	private List<WriteMapNode> putMethods = new ArrayList<WriteMapNode>();
	private List<ReadMapNode> getMethods = new ArrayList<ReadMapNode>();
	private List<PinNode> iterationMethods = new ArrayList<PinNode>();
	private boolean hasKeys;

	public List<WriteMapNode> getPutMethods() {
		return putMethods;
	}

	public List<ReadMapNode> getGetMethods() {
		return getMethods;
	}
	
	public List<PinNode> getIterationMethods() {
		return iterationMethods;
	}

	public boolean hasKeys() {
		return hasKeys;
	}

	/**
	 * 构造函数，解析项目配置文件。
	 * 
	 * @param context
	 *            配置文件DOM。
	 */
	public MapDefinition(Element context) {
		super(context);

		List<Element> writeMaps = XmlUtils.getChildren(context,
				"PutMethod");
		List<Element> readPin = XmlUtils.getChildren(context, "GetMethod");
		List<Element> iterationPins = XmlUtils.getChildren(context,
				"ValuesMethod");
		List<Element> keysPins = XmlUtils.getChildren(context,
				"KeysMethod");
		int i = 0;
		for (Element writeMap : writeMaps)
			this.putMethods.add(new WriteMapNode(writeMap, i++, this));

		i = 0;
		for (Element readMap : readPin)
			this.getMethods.add(new ReadMapNode(readMap, i++, this));
		
		i = 0;
		for (Element iterationPin : iterationPins)
			this.iterationMethods.add(new MapValuesMethod(iterationPin, i++,
					this));
		// Values methods are added before keys methods and both counters start at 0, so
		// iterationMethods can hold /V0 and /K0 side by side; only the element's class tells them
		// apart.
		i = 0;
		for (Element keysPin : keysPins) {
			this.iterationMethods.add(new MapKeysMethod(keysPin, i++, this));
			// Set inside the loop, so it stays false when there are no KeysMethod children.
			this.hasKeys = true;
		}
	}

	/**
	 * Logs "<Check> <arg> 错误", the same format ListDefinition uses.
	 */
	final void logError(String Check, String arg) {
		logger.error(Check + " " + arg + " 错误");
	}
}
