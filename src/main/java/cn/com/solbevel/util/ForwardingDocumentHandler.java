/*
 * Applies the same forwarding to the SAX1 DocumentHandler interface: each callback, with element
 * names as plain strings and attributes as an AttributeList, goes straight to the wrapped handler.
 * Subclasses override single callbacks and call delegate to continue the chain.
 */
package cn.com.solbevel.util;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ForwardingDocumentHandler implements DocumentHandler {
    protected final DocumentHandler delegate;

    public ForwardingDocumentHandler(DocumentHandler paramDocumentHandler) {
        // Rejects a null handler with a NullPointerException whose message is "real", so the
        // failure shows up at construction rather than at the first parse event.
        if (paramDocumentHandler == null) {
            throw new NullPointerException("real");
        }

        this.delegate = paramDocumentHandler;
    }

    public void endDocument()
            throws SAXException {
        this.delegate.endDocument();
    }

    public void startDocument()
            throws SAXException {
        this.delegate.startDocument();
    }

    /**
     * i and i1 are the offset and length within chars, handed on unchanged.
     */
    public void characters(char[] chars, int i, int i1) throws SAXException {
        this.delegate.characters(chars, i, i1);
    }

    public void ignorableWhitespace(char[] chars, int i, int i1) throws SAXException {
        this.delegate.ignorableWhitespace(chars, i, i1);
    }

    public void endElement(String paramString)
            throws SAXException {
        this.delegate.endElement(paramString);
    }

    public void setDocumentLocator(Locator locator) {
        this.delegate.setDocumentLocator(locator);
    }

    public void processingInstruction(String s, String s1) throws SAXException {
        this.delegate.processingInstruction(s, s1);
    }

    public void startElement(String s, AttributeList attributeList) throws SAXException {
        this.delegate.startElement(s, attributeList);
    }
}
