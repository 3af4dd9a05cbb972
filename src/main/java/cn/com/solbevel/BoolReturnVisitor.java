/*
 * Sorts the terminal statements of one function into those whose linked node holds a constant
 * named true and those holding one named false. A caller runs it over a declaration with accept
 * and then reads both lists; the lists keep growing if the same visitor is reused.
 */
package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

class BoolReturnVisitor extends DefaultNodeVisitor<Object, Object> {
	private List<TerminalStatement> trueNodes = new ArrayList<>();
	private List<TerminalStatement> falseNodes = new ArrayList<>();
	final CertificateCallbackRule owner;

	BoolReturnVisitor(CertificateCallbackRule owner) {
		this.owner = owner;
	}

	public List<TerminalStatement> getTrueNodes() {
		return this.trueNodes;
	}

	public List<TerminalStatement> getFalseNodes() {
		return this.falseNodes;
	}

	@Override
	public Object visit(TerminalStatement statement, Object arg) {
		this.recordBoolean(statement);
		super.accept(statement, arg);
		return null;
	}

	private void recordBoolean(TerminalStatement statement) {
		if (statement == null) {
			return;
		}
		ResolvedType linked = statement.getLinkedNode();
		if (linked == null) {
			return;
		}
		ConstValue value = linked.getTypeSet();
		if (value == null) {
			return;
		}

		// The two checks are independent, so a value matching both names would land in both lists.
		if (value.isNamed("true")) {
			this.trueNodes.add(statement);
		}

		if (value.isNamed("false")) {
			this.falseNodes.add(statement);
		}

	}
}
