/*
 * Wraps a bare type name for the cross-reference index; it carries no resolved symbol, and
 * toString gives the name itself.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class TypeName implements XrefTypeRef, Serializable {

	private static final long serialVersionUID = 6181470717427607057L;
	private String name;
	private int version = XrefIndex.VERSION;

	public TypeName(String name2) {
		super();
		this.name = name2;
	}

	/**
	 * Always throws UnsupportedOperationException; only the name is available.
	 */
	@Override
	public ClassInfo2 getSymbol() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	private void readObject(ObjectInputStream stream) throws IOException,
			ClassNotFoundException {
		this.version = stream.readInt();
		this.name = (String) stream.readObject();
		if (version == 1)
			return;
	}

	/**
	 * Writes the version int, then the name, in the order readObject reads them back.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException {
		stream.writeInt(version);
		stream.writeObject(name);
		if (version == 1)
			return;
	}
}
