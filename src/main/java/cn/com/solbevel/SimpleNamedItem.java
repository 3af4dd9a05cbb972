/*
 * A rule item built only from an id and an optional version; the one-argument form passes a null
 * version.
 */
package cn.com.solbevel;

public class SimpleNamedItem  extends AbstractRule {

	public SimpleNamedItem(String id) {
		this(id, null);
	}

	public SimpleNamedItem(String id, String version) {
		super(id, version);
	}
}
