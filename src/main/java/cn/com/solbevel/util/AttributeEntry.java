/*
 * Holds one SAX attribute copied out of an Attributes object: URI, local name, qualified name,
 * type and original position are copied, while the value is copied or replaced by the caller's.
 */
package cn.com.solbevel.util;

import org.xml.sax.Attributes;

public final class AttributeEntry {
	public final String uri;
	public final String localName;
	public final String qName;
	public final String value;
	public final String type;
	public final int index;

	public AttributeEntry(Attributes old, int index) {
		this(old, index, old.getValue(index));
	}

	public AttributeEntry(Attributes old, int index, String value) {
		this.uri = old.getURI(index);
		this.localName = old.getLocalName(index);
		this.qName = old.getQName(index);
		this.value = value;
		this.type = old.getType(index);
		this.index = index;
	}

}
