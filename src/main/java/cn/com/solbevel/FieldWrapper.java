/*
 * Adapts a FieldMeta to the constant-holder API. Names, type, owner and language come from the
 * wrapped field. The field's targets serve as the imports, and its single target serves as the
 * container.
 */
package cn.com.solbevel;

import java.util.Set;

public class FieldWrapper extends AbstractConstantHolder {

	private final FieldMeta delegate;

	public FieldWrapper(FieldMeta delegate) {
		this.delegate = delegate;
	}

	@Override
	public String getMemberName() {
		return delegate.getMemberName();
	}

	@Override
	public String getAlternateName() {
		return delegate.getAlternateName();
	}

	@Override
	public String getQualifiedName() {
		return delegate.getQualifiedName();
	}

	@Override
	public String getAliasedName() {
		return delegate.getAliasedName();
	}

	/**
	 * The definition is the delegate's declaration location; getNode returns the same value.
	 */
	public SourceLocation getDefinition() {
		return delegate.getDeclarationLocation();
	}

	@Override
	public TypeRef getType() {
		return delegate.getType();
	}

	@Override
	public TypeMeta getOwner() {
		return delegate.getOwner();
	}

	@Override
	public ScopedName getScopedName() {
		// Always null, whatever the delegate holds.
		return null;
	}

	public FieldMeta getDelegate() {
		return delegate;
	}

	@Override
	public Kind getKind() {
		return Kind.FIELD;
	}

	@Override
	public Language2 getLanguage() {
		return delegate.getLanguage();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	@Override
	public ConstValue getContainer() {
		return delegate.getSingleTarget();
	}

	@Override
	public Set<ConstValue> getImports() {
		return delegate.getTargets();
	}

	/**
	 * Synchronizes on this wrapper only; the new import is added to the delegate's target set.
	 */
	@Override
	public synchronized void addImport(ConstValue v) {
		delegate.addTarget(v);
	}

	@Override
	public AbstractSourceLocation getNode() {
		return getDefinition();
	}
}
