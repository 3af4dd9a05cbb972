/*
 * Serializable source that maps a declaration to a location.
 */
package cn.com.solbevel;

import java.io.Serializable;

public interface ResolvableSource extends Serializable {
	public Location2 resolve(DeclarationInfo decl);
	public FileKind getLocation();
	public String getDescription();
}
