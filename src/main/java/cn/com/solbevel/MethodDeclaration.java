/*
 * Holds a method declaration as a syntax node whose children keep a fixed layout: an optional
 * TypeNode first, then ParameterDeclaration nodes, then an optional CodeBlock body last.
 * appendChild routes each child to addTypeNode, addParamNode or addBodyNode to keep that order,
 * and throws for any other node kind. Parameters are read through a lazily built cache that the
 * parameter-adding paths reset, and named parameters are also registered in the name map that
 * lookup searches. Labeled entries, modifiers, tags and type references travel alongside and are
 * copied by cloneNode.
 */
package cn.com.solbevel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 方法声明信息
 */
public class MethodDeclaration extends MemberNode implements NameScope {

	private String name = null, displayName = null;
	private String source;
	protected Map<String, MemberNode> children;//named children
	private Map<String, AbstractLabeledNode> entries;
	/**
	 * Parameter children in child order, built on the first getParams call; null means it must be
	 * rebuilt.
	 */
	private transient ParameterDeclaration[] paramCache = null;
	private List<String> tags = null;//标记列表
	private Set<TypeNode> typeRefs;//关联的全局类型
	private boolean isFinalFlag = false;
	private ModifierSet modifiers = ModifierSet.EMPTY;
	transient short index = -1;

	public MethodDeclaration(int i) {
		this();
	}

	public MethodDeclaration() {
	}

	public MethodDeclaration(LocationInfo p) {
		super(p);
	}

	protected MethodDeclaration(MethodDeclaration other) {
		super(other);
	}

	/** Set the tag list */
	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	/** Tag flag values */
	public List<String> getTags() {
		return this.tags;
	}

	/**
	 * Ensures child position 0 holds a type node, inserting a TypeNode named ANYTYPE when the
	 * first child is anything else or absent, then returns that first child.
	 */
	public TypeNode ensureAnyType() {
		if (!(firstChild instanceof TypeNode)) {
			// Create and add anytype
			TypeNode type = new TypeNode(getSourceInfo());
			type.setTypeName("ANYTYPE");
			insertChild(type, 0);
		}

		return (TypeNode) (firstChild);
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String symbolName) {
		this.displayName = symbolName;
	}

	public void setSource(String source) {
		this.source = source.intern();
	}

	public String getSource() {
		return source;
	}

	public void setName(String methodName) {
		this.name = methodName.intern();
	}

	/**
	 * Example: renaming foo to bar while displayName is foo gives displayName bar, but a
	 * displayName of Foo stays Foo.
	 */
	@Override
	public void setMemberName(String methodName) {
		String oldName = this.name;
		this.name = methodName.intern();

		// keep the display name in step unless it was set separately
		if (this.displayName == null || this.displayName.equals(oldName))
			this.displayName = this.name;
	}

	/** get parameter nodes */
	public ParameterDeclaration[] getParams() {
		// Two passes over the children: the first counts ParameterDeclaration nodes to size the
		// array, the second fills it, skipping the type and body children.
		if (paramCache == null) {
			// Create parameter cache
			countChildren();
			int paramCount = 0;
			{
				for (int i = 0; i < this.countChildren(); ++i)
					if ((this.getChild(i)) instanceof ParameterDeclaration)
						++paramCount;
			}

			// Get parameters
			paramCache = new ParameterDeclaration[paramCount];
			int paramIdx = 0;
			{
				for (int i = 0; i < this.countChildren(); ++i) {
					SyntaxNode w = this.getChild(i);
					if (w instanceof ParameterDeclaration) {
						paramCache[paramIdx++] = (ParameterDeclaration) w;
					}
				}
			}
		}

		return paramCache;
	}

	/** Set the type definition */
	public void setTypeRefs(Set<TypeNode> typeRefs) {
		this.typeRefs = typeRefs;
	}

	public Set<TypeNode> getTypeRefs() {
		return this.typeRefs;
	}

	/**
	 * Gets member's name
	 */
	@Override
	public String getMemberName() {
		return name;
	}

	/** Is this method final */
	public boolean isFinal() {
		return isFinalFlag;
	}

	/** Set this method final */
	public void setFinal(boolean isFinal) {
		this.isFinalFlag = isFinal;
	}

	public CodeBlock getBody() {
		// The body is recognised only in the last slot, which is where addParamNode keeps it by
		// inserting parameters before a trailing CodeBlock.
		return (lastChild instanceof CodeBlock) ? (CodeBlock) lastChild : null;
	}

	/** Return TRUE if is the top level method */
	public boolean isTopLevelMethod() {
		if (this.getName() != null && this.getName().equals("~ssy~toplevel~method")) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object accept(SyntaxNodeVisitor v, Object arg) {
		return v.visit(this, arg);
	}

	@Override
	public MemberNode lookup(String uid) {
		// Without the name map nothing was ever registered, so the search is skipped; getNodeMap
		// creates the map on first use.
		if (children == null)
			return null;
		return lookupNamed(uid);
	}

	@Override
	public String toString() {
		return super.toString() + "(" + name + ")";
	}

	public int indexOfParam(ParameterDeclaration param) {
		ParameterDeclaration[] params = getParams();
		for (int i = 0; i < params.length; ++i)
			if (params[i] == param)
				return i;
		return -1;
	}

	/** Retrieve the node used for a given label */
	public AbstractLabeledNode getEntry(String label) {
		if (entries == null)
			return null;

		return entries.get(label);
	}

	/** Add entries to the method */
	public void addEntries(Map<String, AbstractLabeledNode> entries) {
		// The map is created even when the argument is null, so after any call getEntry consults a
		// possibly empty map.
		if (this.entries == null)
			this.entries = new SmallMap<String, AbstractLabeledNode>();

		if (entries != null)
			this.entries.putAll(entries);
	}

	// Bit-Flag Methods
	@Override
	public void addModifiers(Modifier... ots) {
		modifiers = modifiers.with(ots);
	}

	public void setModifiers(ModifierSet f) {
		modifiers = f;
	}

	@Override
	public void removeModifiers(Modifier... ots) {
		modifiers = modifiers.without(ots);
	}

	@Override
	public boolean containsModifiers(Modifier... ots) {
		return modifiers.hasAll(ots);
	}

	@Override
	public ModifierSet getHandler() {
		return modifiers;
	}

	public int indexOfParamRef(ParameterDeclaration param) {
		ParameterDeclaration[] params = getParams();
		for (int i = 0; i < params.length; ++i)
			if (params[i] == param)
				return i;
		return -1;
	}

	/**
	 * Keeps at most one type node: an existing one at position 0 is replaced, otherwise the new
	 * one goes in front of parameters and body.
	 */
	public void addTypeNode(TypeNode type) {
		if (firstChild instanceof TypeNode) {
			// Replace type
			replaceChild(getChild(0), type);
		} else {
			// Insert
			super.insertChild(type, 0);
		}
	}

	public void addParamNode(ParameterDeclaration node) {
		paramCache = null;

		// A parameter added after the body goes just before it, so the CodeBlock stays last and
		// getBody keeps finding it.
		if (lastChild instanceof CodeBlock) {
			super.insertChild(node, this.countChildren() - 1);
		} else {
			super.appendChild(node);
		}

		// only named parameters are registered
		if (node.getName() != null)
			register((MemberNode) node);
	}

	public void addBodyNode(CodeBlock body) {
		super.appendChild(body);
	}

	@Override
	public void appendChild(SyntaxNode child) {
		if (child instanceof TypeNode) {
			addTypeNode((TypeNode) child);
		} else if (child instanceof ParameterDeclaration) {
			addParamNode((ParameterDeclaration) child);
		} else if (child instanceof CodeBlock) {
			addBodyNode((CodeBlock) child);
		} else
			throw new RuntimeException("Invalid child node" + child.getClass().getName());
	}

	@Override
	public void insertChild(SyntaxNode child, int i) {
		// Direct inserts bypass addParamNode, so the cache is cleared here too, but the parameter
		// is not registered by name.
		if (child instanceof ParameterDeclaration) {
			paramCache = null;
		}

		super.insertChild(child, i);
	}

	@Override
	protected SyntaxNode cloneNode(SyntaxNode parent) {
		// The clone shares the tags list, typeRefs set and modifier set with this node by
		// reference, while entries are copied into the clone's own new map through addEntries.
		MethodDeclaration m = new MethodDeclaration(this);
		m.modifiers = this.modifiers;
		m.name = this.name;
		m.isFinalFlag = this.isFinalFlag;
		m.displayName = this.displayName;
		m.source = this.source;
		m.tags = this.tags;
		m.typeRefs = this.typeRefs;
		if (this.entries != null)
			m.addEntries(this.entries);

		copyFieldsTo(parent, m);

		return m;
	}

	@Override
	protected Map<String, MemberNode> getNodeMap() {
		if (children == null)
			children = new LinkedSmallMap<String, MemberNode>();
		return children;
	}

	@Override
	protected void cloneChildren(SyntaxNode newParent) {
		cloneAllChildren(newParent);
	}
}
