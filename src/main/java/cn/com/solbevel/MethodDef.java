/*
 * Shared base of the list methods: its id is the owner's id plus the subclass suffix. The
 * MethodDefinition child becomes the scope filter and the Check child becomes the optional extra
 * check returned by getExtra. setScope can replace the parsed scope later.
 */
package cn.com.solbevel;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;

/**
 * 方法定义。
 *
 */
abstract class MethodDef extends TypedNode<ListDefinition> implements ContextAware{
	private ContextFilter methodDefinition;

	private Check check;


	@Override
	public ContextFilter getScope() {
		return methodDefinition;
	}

	@Override
	@Nullable
	public Check getExtra() {
		return check;
	}

	@Override
	public void setScope(final ContextFilter scope) {
		this.methodDefinition = scope;
	}

	MethodDef(Element context, String id, ListDefinition owner) {
		super(owner.getId() + id, owner);

		methodDefinition = XmlUtils.parseMethodDefinition(XmlUtils.getChild(context,
				"MethodDefinition"));
		
		check = Check.parse(
				XmlUtils.getChild(context, "Check"), false);
	}
}
