/*
 * Value summary resolved lazily: getValues solves the source reference with the owner's engine and
 * extracts this path from each result. setSource must run first, since solve throws
 * NullPointerException on null except during a forced end.
 */
package cn.com.solbevel;

import java.util.List;

public class SimpleTransfer extends ValueSummary {
	protected final ElementPath kind;

	protected NodeRef source;

	final ConstantPropagator owner;

	public SimpleTransfer(ConstantPropagator method, ElementPath path) {
		owner = method;
		kind = path;
	}

	@Override
	public List<PathChainNode> getValues() {
		return new ExtractNodeFactory(owner.engine, kind)
				.transformAll(owner.engine.solve(source));
	}

	void setSource(NodeRef source) {
		this.source = source;
	}
}
