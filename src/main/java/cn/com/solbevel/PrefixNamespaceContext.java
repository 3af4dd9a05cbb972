/*
 * Adapts a PrefixResolver from org.apache.xml.utils to the javax.xml NamespaceContext interface
 * and supports only lookups from prefix to URI.
 */
package cn.com.solbevel;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.apache.xml.utils.PrefixResolver;

/**
 * Lets an XPathQuery's expressions use the namespace prefixes declared around its element.
 */
class PrefixNamespaceContext implements NamespaceContext {

    private final PrefixResolver resolver;

    PrefixNamespaceContext(XPathQuery query, PrefixResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public String getNamespaceURI(String prefix) {
        String uri = resolver.getNamespaceForPrefix(prefix);
        // An unresolved prefix maps to XMLConstants.NULL_NS_URI rather than null, as the
        // NamespaceContext contract expects.
        return uri == null ? XMLConstants.NULL_NS_URI : uri;
    }

    @Override
    public String getPrefix(String namespaceURI) {
        // Lookups from URI to prefix are not served: no prefix is ever reported for a URI.
        return null;
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        return Collections.emptyIterator();
    }
}
