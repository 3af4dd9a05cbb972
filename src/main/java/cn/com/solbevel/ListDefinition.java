/*
 * Holds the list operations parsed from one configuration element. The constructor reads the
 * InitMethod, GetMethod, RemoveMethod, AddMethod and ReadMethod children and turns each into the
 * matching ListMethod subclass. It keeps one list per kind, and the getters expose those lists.
 * Each child receives this definition as owner and its index within its own kind, which its class
 * turns into an id suffix.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 链表相关定义。
 * 
 *
 */

public class ListDefinition extends AbstractRule {

	/**
	 * Messages are written under the logger named for MapDefinition, not ListDefinition.
	 */
	private static final Logger logger = Logger
			.getLogger(MapDefinition.class);

	public List<ListInitMethod> getInitMethods() {
		return initMethods;
	}

	public List<ListGetMethod> getGetMethods() {
		return getMethods;
	}

	public List<ListRemoveMethod> getRemoveMethods() {
		return removeMethods;
	}

	public List<ListAddMethod> getAddMethods() {
		return addMethods;
	}

	// 实例化方法
	private List<ListInitMethod> initMethods = new ArrayList<ListInitMethod>();
	// 获取方法
	private List<ListGetMethod> getMethods = new ArrayList<ListGetMethod>();
	// 移除方法
	private List<ListRemoveMethod> removeMethods = new ArrayList<ListRemoveMethod>();
	// 设置方法
	private List<ListAddMethod> addMethods = new ArrayList<ListAddMethod>();

	// 读取方法
	private List<ListReadMethod> readMethods = new ArrayList<ListReadMethod>();

	public List<ListReadMethod> getReadMethods() {
		return readMethods;
	}

	/**
	 * 构造函数，解析项目配置文件。
	 * 
	 * @param context
	 *            配置文件DOM。
	 */
	public ListDefinition(Element context) {
		super(context);
		List<Element> initMethods = XmlUtils.getChildren(context, "InitMethod");
		// The counter restarts at 0 for each kind, so the second GetMethod and the second
		// AddMethod both get index 1 and differ only by suffix letter, /G1 versus /A1.
		int i = 0;
		for (Element initMethod : initMethods)
			this.initMethods.add(new ListInitMethod(initMethod, i++, this));

		List<Element> getMethods = XmlUtils.getChildren(context, "GetMethod");
		i = 0;
		for (Element getMethod : getMethods)
			this.getMethods.add(new ListGetMethod(getMethod, i++, this));

		List<Element> removeMethods = XmlUtils.getChildren(context, "RemoveMethod");
		i = 0;
		for (Element removeMethod : removeMethods)
			this.removeMethods
					.add(new ListRemoveMethod(removeMethod, i++, this));
		List<Element> addMethods = XmlUtils.getChildren(context, "AddMethod");
		i = 0;
		for (Element addMethod : addMethods)
			this.addMethods.add(new ListAddMethod(addMethod, i++, this));
		List<Element> readMethods = XmlUtils.getChildren(context, "ReadMethod");
		i = 0;
		for (Element readMethod : readMethods)
			this.readMethods.add(new ListReadMethod(readMethod, i++, this));

	}

	/**
	 * Builds a message of the form "<Check> <arg> 错误"; for example ("null", "ListArg") logs "null
	 * ListArg 错误".
	 */
	final void logError(String Check, String arg) {
		logger.error(Check + " " + arg + " 错误");
	}
}
