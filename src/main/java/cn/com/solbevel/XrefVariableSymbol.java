/*
 * A variable symbol in the cross-reference index: it adds only a deprecated flag to
 * AbstractSymbol, reports kind VARIABLE and has no type reference. Custom serialization writes
 * that flag as a single boolean and reads it back from the same position.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class XrefVariableSymbol extends AbstractSymbol implements
		FlaggedSymbol {

	/**
	 * Not final, because readObject assigns it during deserialization.
	 */
	private boolean deprecated;
	private static final long serialVersionUID = 6528702824401950965L;

	XrefVariableSymbol(Language2 language, String name, SymbolScope outerScope,
			Location2 loc, boolean deprecated) {
		super(language, name, outerScope, loc);
		this.deprecated = deprecated;
	}

	@Override
	public boolean isDeprecated() {
		return deprecated;
	}

	@Override
	public Kind getKind() {
		return Kind.VARIABLE;
	}

	@Override
	public XrefTypeRef getTypeRef() {
		// Variables carry no type reference, so callers must not ask for one.
		throw new UnsupportedOperationException();
	}

	/**
	 * Reads the single flag that writeObject writes, in the same position.
	 */
	private void readObject(ObjectInputStream stream) throws IOException {
		this.deprecated = stream.readBoolean();
		if (version == 1)
			return;
	}

	/**
	 * The boolean is the only data this class adds to the stream.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeBoolean(deprecated);
		if (version == 1)
			return;
	}
}
