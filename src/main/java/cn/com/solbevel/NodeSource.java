package cn.com.solbevel;

/**
 * 可提供关联节点的对象。
 */
public interface NodeSource {
	/**
	 * @return 关联的节点。
	 */
	AbstractSourceLocation getNode();
}
