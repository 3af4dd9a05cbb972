package cn.com.solbevel;

import java.io.File;
import java.io.Reader;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the parsed DOM and a map from each element to its start line. document is null when
 * parsing failed.
 */
public class XmlDocument {

	Document document = null;

	File file = null;

	String path = null;

	HashMap<Node, Integer> lineMap = null;

	public XmlDocument(Reader xmlReader, String path, boolean validate, boolean nsAware) {
		lineMap = new HashMap<Node, Integer>();

		// The reader is parsed; path appears in error messages.
		document = new LineTrackingParser(xmlReader, path, lineMap, nsAware).getDocument();
	}

	public XmlDocument(Reader xmlReader) {
		lineMap = new HashMap<Node, Integer>();

		// No column map is passed, so only lines are recorded.
		document = new LineTrackingParser(xmlReader, lineMap, null).getDocument();
	}

	public HashMap<Node, Integer> getLineMap() {
		return lineMap;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Returns null when parsing failed.
	 */
	public Element getRootElement() {
		if (document != null) {
			return document.getDocumentElement();
		}
		return null;
	}

	public File getFile() {
		return file;
	}

	/**
	 * Matches descendants at any depth in document order, not only direct children.
	 */
	public static String getTagText(Element element, String path) {
		NodeList nl = element.getElementsByTagName(path);
		String translationString = null;

		if (nl.getLength() > 0) {
			Node ele = nl.item(0);

			// There should always be only one node. if more, take the first.

			Node translationNode = ele.getFirstChild();

			// getNodeValue will return null for an element node, only return
			// if translationNode is not null
			translationString = (translationNode == null) ? null : translationNode.getNodeValue();
		}

		return translationString;
	}

	/**
	 * Searches all descendants; returns null when none match.
	 */
	public static Element getFirstElement(Element element, String path) {
		NodeList list = element.getElementsByTagName(path);
		if (list.getLength() > 0) {
			return (Element)list.item(0);
		}
		return null;
	}
}
