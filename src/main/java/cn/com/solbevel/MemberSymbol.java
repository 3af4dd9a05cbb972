/*
 * Symbol for a field of a class: its owner, name, type and modifiers, with an optional declaration
 * node kept by the parent AbstractNode. Modifier queries go to the modifier set, while the
 * ModifiableElement methods that would change modifiers throw. The value starts null and changes
 * only through setValue. copyFor moves the field under another owner and type.
 */
package cn.com.solbevel;

public class MemberSymbol extends AbstractNode<FieldDeclaration> implements ModifiableElement{

	private final String name;
	private TypeModel type;
	private ClassSymbol owner;
	private final ModifierSet modifiers;
	private Object value;
	public MemberSymbol(ClassSymbol owner,
			String name, 
			TypeModel type,
			ModifierSet modifiers,
			LiteralNode initializer
			) {
		// Builds a field with no declaration behind it.
		this(owner,name,type,modifiers,initializer,null);
	}
	
	public MemberSymbol(ClassSymbol owner,
			String name, 
			TypeModel type,
			ModifierSet modifiers, LiteralNode initializer,
			FieldDeclaration referent
			) {
		super(referent);
		this.owner = owner;
		this.name = name;
		this.type = type;
		this.modifiers = modifiers;
	}
	
	public boolean isStatic() {
		// True only when the modifier set holds STATIC.
		return contains(Modifier.STATIC);
	}

	public TypeModel getType() {
		FieldDeclaration decl = this.getReferent();
		if (decl == null) return type;
		else decl.getType();
		return type;
	}
	

	@Override
	public ClassSymbol getOwner() {
		return owner;
	}
	public void setType(TypeModel t) {
		this.type = t;
	}
	@Override
	public void add(Modifier... modifiers) {
		// Modifiers stay as built; both mutators throw rather than change the set, which copies
		// made by copyFor share.
		throw new RuntimeException("Unsupported method");
	}

	@Override
	public void removeModifiers(Modifier... modifiers) {
		throw new RuntimeException("Unsupported method");
	}

	@Override
	public boolean contains(Modifier... modifiers) {
		// True only if every given modifier is present.
		return this.modifiers.hasAll(modifiers);
	}

	@Override
	public ModifierSet getHandler() {
		return this.modifiers;
	}
	
	/**
	 * owner must be non-null here, unlike in toString. For example, owner "a.B", separator "." and
	 * name "x" give "a.B.x".
	 */
	public String getQualifiedName() {
		StringBuilder nameBuilder = new StringBuilder();
		nameBuilder.append(owner.getName());
		nameBuilder.append(owner.getLanguage().getSeparator());
		nameBuilder.append(this.name);
		return nameBuilder.toString();
	}

	public String getName() {
		return this.name;
	}
	
	public MemberSymbol copyFor(ClassSymbol owner,TypeModel ref) {
		// The copy shares the modifier object and the declaration, and starts with no value.
		return new MemberSymbol(owner,this.name,ref,this.modifiers,null,this.getReferent());
	}

	@Override
	public String toString() {
		// With no owner the plain name is returned; with one, the owner's string and a dot,
		// whatever separator the owner's language uses.
		if (this.owner != null)
			return owner.toString() + "." + this.name;
			else return this.name;
	}
	public boolean hasTildeName() {
		// True when the name contains a tilde anywhere, for example "~x" or "a~b".
		if (name.indexOf('~') >= 0) return true;
		return false;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}
	public Object getValue() {
		return this.value;
	}
	
}
