/*
 * Serializable object that writes and reads its own state through object streams; ResolvableRef
 * handles look these objects up.
 */
package cn.com.solbevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public interface Persistable extends Serializable {
	void writeState(ObjectOutputStream out) throws IOException;
	void readState(ObjectInputStream in) throws IOException, ClassNotFoundException;
}
