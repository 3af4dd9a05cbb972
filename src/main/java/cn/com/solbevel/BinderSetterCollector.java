/*
 * Gathers every call whose referenced name is set_Binder within the node it is accepted on.
 * DeserializeVisitor runs it over an enclosing function to find binder assignments.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

public class BinderSetterCollector extends DefaultNodeVisitor<Object, Object> {

	private List<FunctionCall> calls = new ArrayList<>();
	final DeserializeRule rule;

	public BinderSetterCollector(DeserializeRule rule) {
		this.rule = rule;
	}

	public List<FunctionCall> getCalls() {
		return this.calls;
	}

	private void checkCall(FunctionCall node) {
		// Matching is by name alone, with no owner or receiver check.
		if(!"set_Binder".equals(node.getReferencedName())) {
			return;
		}
		calls.add(node);
	}
	
	@Override
	public Object visit(FunctionCall node, Object context) {
		this.checkCall(node);
		super.accept((ProgramNode) node, context);
		return null;
	}
	

}
