/*
 * Parses one source file's XML reader at construction, keeping a line map, and creates XPathQuery
 * objects rooted at the document element that share that map.
 */
package cn.com.solbevel;

import java.io.Reader;

import org.w3c.dom.Element;

public class XmlContext {

	private cn.com.solbevel.util.SourceFile context;

	private XmlDocument document;

	public XmlDocument getXmlDocument() {
		return document;
	}

	public XmlContext(cn.com.solbevel.util.SourceFile context) {
		this(context, false);
	}

	public XmlContext(cn.com.solbevel.util.SourceFile context, boolean nsAware) {
		// The reader comes from the source file, and the parser closes it after parsing.
		this(context, context.openXmlReader(), nsAware);
	}

	public XmlContext(cn.com.solbevel.util.SourceFile context, Reader xmlReader, boolean nsAware) {
		this.context = context;
		document = new XmlDocument(xmlReader, context.getPlatformNeutralPath(), true, nsAware);
	}

	public int getLevel() {
		return 0;
	}

	public XPathQuery createContext() {
		// This is null when parsing failed.
		Element rootElement = document.getRootElement();
		return new XPathQuery(context, rootElement, document.getLineMap());
	}

}
