/*
 * Serializable record of four strings (name, value, target and source), stamped with the index
 * version current when it is built; setters let each string change after construction.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Coordinates implements IndexedMember, Serializable {

	private static final long serialVersionUID = 4150825544517356155L;
	private String name;
	private String value;
	private String target;
	private String source;
	/**
	 * The version is written first in the serial form, and readObject replaces it with the stored
	 * value, so a deserialized object reports the version it was written with.
	 */
	protected int version = XrefIndex.VERSION;

	public Coordinates(String name, String value, String target,
			String source) {
		this.name = name;
		this.value = value;
		this.target = target;
		this.source = source;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public String getSource() {
		return source;
	}

  /**
   * Reads the version int, then name, value, target and source, the exact order writeObject writes
   * them; changing only one side breaks reading.
   */
  private void readObject(ObjectInputStream stream) throws IOException,ClassNotFoundException {
    this.version = stream.readInt();
    this.name = (String)stream.readObject();
    this.value = (String)stream.readObject();
    this.target = (String)stream.readObject();
    this.source = (String)stream.readObject();
    if (version == 1) return;
  }
  private void writeObject(ObjectOutputStream stream) throws IOException {
    stream.writeInt(version);
    stream.writeObject(this.name);
    stream.writeObject(this.value);
    stream.writeObject(this.target);
    stream.writeObject(this.source);
    if (version == 1) return;
  }

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
