/*
 * Presents a MethodSetRule under its own id while passing every query and setter through to it.
 * ControlFlowTrace uses it to report a rule whose grouped paths are all infeasible; isBuiltIn
 * answers false whatever the delegate says.
 */
package cn.com.solbevel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Infeasible pattern match */
class InfeasibleWrapper extends AbstractRule implements RuleDescriptor {
	private final MethodSetRule delegate;
	private final String suffix;
	InfeasibleWrapper(MethodSetRule m, String msg) {
		// The base class and getId both use the delegate's id, so the wrapper cannot be told apart
		// from the rule by id.
		super(m.getId());
		this.delegate = m;
		this.suffix = msg;
	}

	@Override
	public boolean isBuiltIn() { return false; }

	@Override
	public float getWeight() {
		return delegate.getWeight();
	}

	@Override
	public @NotNull String getId() {
		return delegate.getId();
	}

	@Override
	public String getName() {
		return delegate.getName();
	}

	@Override
	public Check getExtra() {
		return delegate.getExtra();
	}

	@Override
	public String getId2() {
		return delegate.getId2();
	}

	@Override
	public String getDescription() {
		return delegate.getDescription();
	}

	@Override
	public int levelFor(float val) {
		return delegate.levelFor(val);
	}

	@Override
	public List<String> getTags() {
		return delegate.getTags();
	}

	@Override
	public void setDescription(String d) {
		// Setters write through, so they change the wrapped rule itself.
		delegate.setDescription(d);
	}

	@Override
	public void setTags(List<String> l) {
		delegate.setTags(l);
	}

}
