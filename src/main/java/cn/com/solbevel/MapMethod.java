/*
 * Abstract base for map operations configured by MapArg, KeyArg and ValueArg children. The
 * constructor parses all three texts directly and then calls validateArgs, which subclasses
 * implement. Subclasses also decide which argument is the source and which the result, and supply
 * the FieldAccess.
 */
package cn.com.solbevel;

import org.w3c.dom.Element;

/**
 * 针对Map对象的方法。
 *
 */
public abstract class MapMethod extends AbstractMethodCheck {

	/**
	 * Map对象参数。
	 */
	private Argument mapArg;

	/**
	 * 键参数。
	 */
	private Argument keyArg;

	/**
	 * 值参数。
	 */
	private Argument valueArg;

	/**
	 * 构造函数，解析项目配置文件。
	 * 
	 * @param context
	 *            配置文件DOM。
	 * @param suffix
	 *            特征后缀。
	 * @param owner
	 *            对象所属项。
	 */
	MapMethod(Element context, String suffix, MapDefinition owner) {
		super(context, suffix, owner);

		String mapArgStr = XmlUtils.getChildText(context, "MapArg");
		String keyArgStr = XmlUtils.getChildText(context, "KeyArg");
		String valueArgStr = XmlUtils.getChildText(context, "ValueArg");

		mapArg = Argument.parse(mapArgStr);
		keyArg = Argument.parse(keyArgStr);
		valueArg = Argument.parse(valueArgStr);

		// Runs inside this constructor, before any subclass field initializer, so an override can
		// rely only on the three arguments parsed above.
		validateArgs();
	}

	/**
	 * 验证参数是否符合要求。
	 */
	protected abstract void validateArgs();

	/**
	 * 获取源。
	 * 
	 * @return 源。
	 */
	public abstract Argument getSourceArg();

	/**
	 * 获取目标。
	 * 
	 * @return 目标。
	 */
	public abstract Argument getResultArg();

	public Argument getMapArg() {
		return mapArg;
	}

	
	public Argument getKeyArg() {
		return keyArg;
	}

	/**
	 * 获取值参数。
	 * 
	 * @return 值参数。
	 */
	public Argument getValueArg() {
		return valueArg;
	}

	/**
	 * Both flags return false here unless a subclass overrides them.
	 */
	public boolean isSingleValued() {
		return false;
	}

	public boolean isIterable() {
		return false;
	}

	/**
	 * 获取Map相关的存取方式定义。
	 * 
	 * @return 存取方式定义。
	 */
	public abstract FieldAccess getAccessor();
}
