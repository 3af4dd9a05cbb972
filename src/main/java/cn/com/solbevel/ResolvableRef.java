/*
 * Serializable handle that looks up its Persistable target in a name table.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface ResolvableRef<T extends Persistable> extends Serializable {
	T lookup(NameTable context);
}
