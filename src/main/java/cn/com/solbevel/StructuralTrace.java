/*
 * Records a finding tied to a rule, a source position and a program node. The constructor takes
 * the weight from the rule, keeps a reference to the node's children and registers a digest key
 * built from the node. It then resolves the enclosing function descriptor from the node's root
 * when there is one. Comparison orders by rule, then position, then tag.
 */
package cn.com.solbevel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class StructuralTrace extends IdentifiedSymbol {

	private final RuleDescriptor scope;
	private final AbstractSourceLocation position;
	private final FunctionDescriptor meta;
	protected final Ref<ProgramNode> reference;
	private final String tag;

	private float weight;

	public StructuralTrace(RuleDescriptor scope, AbstractSourceLocation position, ProgramNode node) {
		this(scope, position, node, null);
	}

	public StructuralTrace(RuleDescriptor scope, AbstractSourceLocation position, ProgramNode node, String tag) {
		this.scope = scope;
		this.weight = scope.getWeight();
		this.position = position;
		this.reference = ProgramNode.childrenOf(node);
		this.tag = tag;
		// buildKey runs before meta is set, because the key depends only on scope and the node.
		buildKey(node);
		FunDecl root = node.getRoot();
		FunctionDescriptor meta = null;
		if (root != null)
			meta = root.resolveFunMeta();
		this.meta = meta;
	}

	@Override
	public @NotNull String getKind() {
		return "structural";
	}

	@Override
	public HashObject getHashObj() {
		// With no children reference, no hash object is given.
		return reference != null ? new HashObject(reference, null, getDeclaration()) : null;
	}

	@Override
	public float getCost() {
		return weight;
	}

	public AbstractSourceLocation getPosition() {
		return position;
	}

	@Override
	public AbstractSourceLocation getSourceFile() {
		return position;
	}

	@Override
	public Language getSymbol() {
		return meta;
	}

	/**
	 * The name the report shows for this trace: the enclosing function's name, else the tag.
	 */
	public String getTypeName() {
		// Without an enclosing function, the tag is used, which may be null when the
		// three-argument constructor was used.
		return meta != null ? meta.getName() : tag;
	}

	@Override
	public void collectFiles(Collection<AbstractSourceLocation> dest) {
		dest.add(position);
	}

	@Override
	public int compareIdentity(@NotNull IdentifiedSymbol iw) {
		int a = super.compareIdentity(iw);
		if (a != 0)
			return a;
		StructuralTrace st = (StructuralTrace) iw;
		a = cn.com.solbevel.util.CompareUtils.compare(scope, st.scope, 1);
		if (a != 0)
			return a;
		// When this position is null the location step is skipped and a stays 0, so the tag
		// decides.
		if (this.position != null)
			a = position.compareLocation(st.position);
		if (a != 0)
			return a;
		a = cn.com.solbevel.util.CompareUtils.compare(tag, st.tag, 1);
		if (a != 0)
			return a;
		return 0;
	}

	@Override
	public RuleDescriptor getDeclaration() {
		return scope;
	}

	private void buildKey(ProgramNode node){
		StringBuilder b = new StringBuilder(scope.getId());
		// Climbs out of Block nodes, adding "block" once for each level: a node inside two blocks
		// adds "blockblock" before the first non-Block ancestor and its root are printed.
		while (node instanceof Block) {
			node = node.getParent();
			b.append("block");
		}
		b.append(IdentifiedSymbol.printNode(node));
		b.append(IdentifiedSymbol.printNode(node.getRoot()));
		IdentifiedSymbol.registerDigest(this, b.toString());
	}
}
