/*
 * Rule node tied to a context rule of type C. It takes its name and version from that context
 * rather than from itself.
 */
package cn.com.solbevel;

public abstract class TypedNode<C extends LoadedRule> extends AbstractRule {
	
	private final C context;
	
	/**
	 * context must be non-null for getName and getVersion to work.
	 */
	protected TypedNode(String id, C context) {
		super(id);
		this.context = context;
	}

	public C getContext() {
		return context;
	}

	@Override
	public String getName() {
		return context.getName();
	}

	@Override
	public String getVersion() {
		return context.getVersion();
	}
}
