/*
 * Symbol of kind TYPEDEF whose type reference is the TypeName given at construction; the language,
 * package name, parent scope and location are passed to AbstractSymbol.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TypedefSymbol extends AbstractSymbol implements Entity,
		Serializable {

	private TypeName typeName;

	private static final long serialVersionUID = -784475848510591516L;

	protected TypedefSymbol(Language2 language, String packageName,
			SymbolScope parent, Location2 loc, TypeName typeName) {
		super(language, packageName, parent, loc);
		this.typeName = typeName;
	}

	@Override
	public XrefTypeRef getTypeRef() {
		return typeName;
	}

	@Override
	public Kind getKind() {
		return Kind.TYPEDEF;
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		this.typeName = (TypeName) stream.readObject();
		if (version == 1)
			return;
	}

	/**
	 * This serialization covers only the typeName field declared here, and readObject must read it
	 * back as a TypeName in the same position.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeObject(typeName);
		if (version == 1)
			return;
	}
}
