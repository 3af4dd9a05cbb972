/*
 * Passes every SAX2 ContentHandler callback unchanged to a wrapped handler, so a subclass can
 * override only the events it wants to alter or observe and inherit plain forwarding for the rest.
 * Events reach the delegate in the parser's order with the parser's arguments, and the only state
 * kept is the delegate reference.
 */
package cn.com.solbevel.util;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ForwardingContentHandler implements ContentHandler {

    /**
     * Set once in the constructor; subclasses call it directly to pass an event on after their own
     * handling.
     */
    protected final ContentHandler delegate;

    /**
     * There is no null check here, so a null delegate fails only at the first forwarded callback,
     * with a NullPointerException.
     */
    public ForwardingContentHandler(ContentHandler delegate) {
        this.delegate = delegate;
    }

    public void endDocument() throws SAXException {
        delegate.endDocument();
    }

    public void startDocument() throws SAXException {
        delegate.startDocument();
    }

    /**
     * i and j are the start offset and length within chars, as the ContentHandler contract defines
     * them.
     */
    public void characters(char[] chars, int i, int j) throws SAXException {
        delegate.characters(chars, i, j);
    }

    public void ignorableWhitespace(char[] chars, int i, int j) throws SAXException {
        delegate.ignorableWhitespace(chars, i, j);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        delegate.endPrefixMapping(prefix);
    }

    public void skippedEntity(String s) throws SAXException {
        delegate.skippedEntity(s);
    }

    public void setDocumentLocator(Locator locator) {
        delegate.setDocumentLocator(locator);

    }

    public void processingInstruction(String s, String s1) throws SAXException {
        delegate.processingInstruction(s, s1);
    }

    public void startPrefixMapping(String prefix, String s1) throws SAXException {
        delegate.startPrefixMapping(prefix, s1);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        delegate.endElement(namespaceURI, localName, qName);
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
        delegate.startElement(namespaceURI, localName, qName, attrs);
    }

}
