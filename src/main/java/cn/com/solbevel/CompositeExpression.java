/*
 * Abstract base for expression nodes. Its item, reference and symbol-name operations throw
 * UnsupportedOperationException unless a subclass overrides them. resolveSymbol ignores the pool
 * and returns the node's annotation, and appendChild refuses children when the instance is a
 * ThisReference.
 */
package cn.com.solbevel;

public abstract class CompositeExpression extends AnnotatedNode implements Named {

	public CompositeExpression(int lineNumber) {
		this();
	}

	public CompositeExpression() {
	}

	public CompositeExpression(LocationInfo scope) {
		super(scope);
	}
	
	protected CompositeExpression(CompositeExpression copySource) {
		super(copySource);
	}
	
	private static final ExpressionStatement[] EMPTY_CHILDREN = new ExpressionStatement[0];
	private transient ExpressionStatement[] children = null;

	public TypeNode resolveSymbol(ClassPool pool) {
		// Returns getAnnotation() as is, null included.
		TypeNode type = getAnnotation();
		if (type != null) {
			return type;
		}
		return null;
	}
	
	public void addItem(VariableReference expr) {
		throw new UnsupportedOperationException();
	}
	
	public void addReference(ThisReference expr) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getSymbolName() {
		throw new UnsupportedOperationException();
	}

	public CompositeExpression self() {
		return this;
	}
	
	/**
	 * The check uses the runtime type, so any subclass of ThisReference is refused as well unless
	 * it overrides appendChild itself.
	 */
	@Override
	public void appendChild(SyntaxNode child) {
		if (this instanceof ThisReference) {
			throw new UnsupportedOperationException(
				"Cannot add a child to: " + getClass());
		}
		super.appendChild(child);
	}
}
