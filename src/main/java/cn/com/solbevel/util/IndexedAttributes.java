/*
 * Serves the SAX Attributes interface from a fixed array of AttributeEntry snapshots. Positional
 * getters read the array directly. Name-based getters build a lookup map on first use, one keyed
 * by qualified name and one by namespace URI plus local name, and reuse it on later calls. Index
 * lookups return the index stored in the entry, not a search result over the array.
 */
package cn.com.solbevel.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.xml.sax.Attributes;

final class IndexedAttributes implements Attributes {
	private final AttributeEntry[] attributes;
	/**
	 * Both maps stay null until the first lookup of their kind, so a handler that reads only by
	 * position never pays for them.
	 */
	private Map<String, AttributeEntry> qNameIndex;
	private Map<Pair<String, String>, AttributeEntry> uriIndex;

	public IndexedAttributes(AttributeEntry[] attrs) {
		this.attributes = attrs;
		this.qNameIndex = null;
	}

	/**
	 * When two entries share a qualified name, the later one overwrites the earlier, so lookups by
	 * that name return the last such attribute.
	 */
	private void buildQNameIndex() {
		if (qNameIndex != null)
			return;

		qNameIndex = new HashMap<String, AttributeEntry>();
		for (int i = 0; i < attributes.length; ++i) {
			final AttributeEntry entry = attributes[i];
			qNameIndex.put(entry.qName, entry);
		}
	}

	/**
	 * Keys are commons-lang Pairs, which compare by both elements, so a null URI or local name
	 * still works as part of a key.
	 */
	private void buildUriIndex() {
		if (uriIndex != null)
			return;

		uriIndex = new HashMap<Pair<String, String>, AttributeEntry>();
		for (int i = 0; i < attributes.length; ++i) {
			final AttributeEntry entry = attributes[i];
			uriIndex.put(Pair.of(entry.uri, entry.localName), entry);
		}
	}

	@Override
	public int getLength() {
		return attributes.length;
	}

	@Override
	public String getURI(int index) {
		// Indexes at or past the end give null, as the Attributes contract asks for out-of-range
		// positions.
		if (index >= attributes.length)
			return null;

		return attributes[index].uri;
	}

	@Override
	public String getLocalName(int index) {
		if (index >= attributes.length)
			return null;

		return attributes[index].localName;
	}

	@Override
	public String getQName(int index) {
		if (index >= attributes.length)
			return null;

		return attributes[index].qName;
	}

	@Override
	public String getType(int index) {
		if (index >= attributes.length)
			return null;

		return attributes[index].type;
	}

	@Override
	public String getValue(int index) {
		if (index >= attributes.length)
			return null;

		return attributes[index].value;
	}

	@Override
	public String getType(String qName) {
		buildQNameIndex();

		AttributeEntry entry = qNameIndex.get(qName);
		if (entry == null) {
			return null;
		}

		return entry.type;
	}

	@Override
	public String getValue(String qName) {
		buildQNameIndex();

		AttributeEntry entry = qNameIndex.get(qName);
		if (entry == null) {
			return null;
		}

		return entry.value;
	}

	@Override
	public int getIndex(String qName) {
		buildQNameIndex();

		// -1 is the Attributes convention for an unknown name.
		AttributeEntry entry = qNameIndex.get(qName);
		if (entry == null) {
			return -1;
		}

		return entry.index;
	}

	@Override
	public String getType(String uri, String localName) {
		buildUriIndex();

		AttributeEntry entry = uriIndex.get(Pair.of(uri, localName));
		if (entry == null) {
			return null;
		}

		return entry.type;
	}

	@Override
	public String getValue(String uri, String localName) {
		buildUriIndex();

		AttributeEntry entry = uriIndex.get(Pair.of(uri, localName));
		if (entry == null) {
			return null;
		}

		return entry.value;
	}

	@Override
	public int getIndex(String uri, String localName) {
		buildUriIndex();

		AttributeEntry entry = uriIndex.get(Pair.of(uri, localName));
		if (entry == null) {
			return -1;
		}

		return entry.index;
	}

	public AttributeEntry[] getAttributes() {
		return attributes;
	}

	public Map<String, AttributeEntry> getQNameIndex() {
		return qNameIndex;
	}

	/**
	 * A map set here replaces the lazily built one; because it is non-null, buildQNameIndex will
	 * not rebuild it.
	 */
	public void setQNameIndex(Map<String, AttributeEntry> qNameIndex) {
		this.qNameIndex = qNameIndex;
	}

	public Map<Pair<String, String>, AttributeEntry> getUriIndex() {
		return uriIndex;
	}

	public void setUriIndex(Map<Pair<String, String>, AttributeEntry> uriIndex) {
		this.uriIndex = uriIndex;
	}

}
