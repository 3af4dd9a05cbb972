package cn.com.solbevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every function declaration that the owning EqualityComparerRule reports as a
 * problematic comparer, checking each node before descending into it so nested declarations are
 * examined as well.
 */
public class CollectedMethodVisitor extends DefaultNodeVisitor<Object, Object> {

	private List<FunDecl> collected = new ArrayList<>();

	final EqualityComparerRule owner;

	public CollectedMethodVisitor(EqualityComparerRule owner) {
		this.owner = owner;
	}

	public List<FunDecl> getCollected() {
		return collected;
	}

	@Override
	public Object visit(FunDecl node, Object unused) {
		if (this.owner.isProblematicComparer(node))
			this.collected.add(node);
		super.accept(node, unused);
		return null;
	}
}
