/*
 * Sits in a SAX pipeline and removes characters that XmlChars rejects from text and attribute
 * values before they reach the delegate. Text is forwarded as the runs between invalid characters.
 * Attributes are copied into an IndexedAttributes only when at least one value needs stripping.
 * The two protected hooks, empty here, let subclasses learn what was changed and see the
 * unfiltered input.
 */
package cn.com.solbevel.util;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class InvalidCharFilter extends ForwardingContentHandler {

	public InvalidCharFilter(ContentHandler delegate) {
		super(delegate);
	}

	protected void onCharacters(char[] ch, int start, int length) {
	}

	protected void onAttribute(String qName, String value) {
	}

	/**
	 * Example: start 0, length 5, where the third character is invalid. The delegate gets two
	 * calls, for the first two and the last two characters, each in a new array. The hook then
	 * gets one call with all five characters.
	 */
	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		int end = start + length;
		int charStart = start;
		boolean modified = false;

		for (int pos = start; pos < end; ++pos) {
			if (!XmlChars.isValidChar(ch[pos])) {
				int ccs = pos - charStart;
				if (ccs > 0) {
					char[] ca = new char[ccs];
					System.arraycopy(ch, charStart, ca, 0, ccs);
					delegate.characters(ca, 0, ca.length);
				}

				charStart = pos + 1;
				modified = true;
			}
		}

		int ccs = end - charStart;
		if (ccs > 0) {
			// Equal lengths mean nothing was dropped, so the original buffer goes through without
			// a copy.
			if (ccs == length) {
				delegate.characters(ch, start, length);
			} else {
				char[] ca = new char[ccs];
				System.arraycopy(ch, charStart, ca, 0, ccs);
				delegate.characters(ca, 0, ca.length);
			}
		}

		if (modified) {
			onCharacters(ch, start, length);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		attributes = sanitizeAttributes(attributes);
		delegate.startElement(uri, localName, qName, attributes);
	}

	/**
	 * Returns the same object unless some value fails; in that case the copy is built from the
	 * first failing position.
	 */
	private Attributes sanitizeAttributes(Attributes attributes) {
		for (int i = 0; i < attributes.getLength(); ++i) {
			final String oldValue = attributes.getValue(i);
			if (!XmlChars.isValidString(oldValue)) {
				return sanitizeAttributesFrom(i, attributes);
			}
		}

		return attributes;
	}

	/**
	 * Entries before index are already known to be valid and are copied as is; later entries are
	 * checked one by one. The hook gets the local name and the value before stripping.
	 */
	private Attributes sanitizeAttributesFrom(int index, Attributes attributes) {
		final AttributeEntry[] sanitized = new AttributeEntry[attributes.getLength()];

		for (int i = 0; i < index; ++i) {
			sanitized[i] = new AttributeEntry(attributes, i);
		}

		{
			final String localName = attributes.getLocalName(index);
			final String oldValue = attributes.getValue(index);
			sanitized[index] = new AttributeEntry(attributes, index, XmlChars.stripInvalidChars(oldValue));
			onAttribute(localName, oldValue);
		}

		for (int i = index + 1; i < sanitized.length; ++i) {
			final String localName = attributes.getLocalName(i);
			String value = attributes.getValue(i);
			if (!XmlChars.isValidString(value)) {
				onAttribute(localName, value);
				value = XmlChars.stripInvalidChars(value);
			}

			sanitized[i] = new AttributeEntry(attributes, i, value);
		}

		return new IndexedAttributes(sanitized);
	}
}
