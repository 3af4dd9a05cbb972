/*
 * Parses XML into a Xerces DOM and records the line, and optionally the column, of nodes as
 * parsing reaches them, in maps the caller owns. Each constructor stores its input and maps and
 * then calls configure. configure turns off external entities, DTD loading, validation and
 * deferred node expansion, and installs an empty entity resolver and an error handler. The
 * startDocument and startElement callbacks call recordPosition, which pairs the locator saved at
 * startDocument with the parser's current node. getDocument runs the parse and returns the tree,
 * or null on failure.
 */
package cn.com.solbevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class LineTrackingParser extends DOMParser {
	/**
	 * Set in startDocument. recordPosition skips recording while it is null.
	 */
	private XMLLocator locator;

	/**
	 * Used as the file path that getDocument opens when no reader is given, and as the name in
	 * error messages.
	 */
	String source = "Reader";

	Reader reader = null;

	/**
	 * The caller's map, filled in place, so the caller can read node lines after getDocument.
	 */
	private HashMap<Node, Integer> lineMap;

	/**
	 * Only the reader/lineMap/columnMap constructor sets this. When it is null, no columns are
	 * recorded.
	 */
	private HashMap<Node, Integer> columnMap = null;

	public LineTrackingParser(Reader xmlReader, String source, HashMap<Node, Integer> map, boolean nsAware) {
		super();

		this.reader = xmlReader;
		this.source = source;
		lineMap = map;
		configure(nsAware);
	}

	public LineTrackingParser(String source, HashMap<Node, Integer> map) {
		super();

		this.source = source;
		lineMap = map;
		initFeatures();
	}

	public LineTrackingParser(Reader xmlReader, HashMap<Node, Integer> lineMap, HashMap<Node, Integer> columnMap) {
		super();

		this.reader = xmlReader;

		this.lineMap = lineMap;
		this.columnMap = columnMap;
		initFeatures();
	}

	private void initFeatures() {
		// Constructors that use this parse without namespace processing.
		configure(false);
	}

	private void configure(boolean nsAware) {
		try {
			setFeature("http://xml.org/sax/features/external-general-entities", false);
			setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// Deferred expansion stays off so the DOM nodes exist during parsing and the
			// current-element-node property yields the real node that recordPosition maps.
			setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
			setFeature("http://xml.org/sax/features/validation", false);
			setFeature("http://xml.org/sax/features/namespaces", nsAware);

			setProperty("http://apache.org/xml/properties/security-manager", new org.apache.xerces.util.SecurityManager());
		}
		catch (org.xml.sax.SAXException e) {
			// A rejected feature or property is logged, and the setters after it are skipped. The
			// resolver and error handler below are still installed.
			ProjectLogger.severe("Parsing problem while parsing: " + source, e);
		}
		catch (Exception e) {
			// Any other exception aborts construction with a coded error naming the source.
			throw new CodedException(new LogMessage(3, 206, new Object[] { source }), e);
		}

		setEntityResolver(new EmptyEntityResolver(this));

		setErrorHandler(new ParserErrorHandler(this));
	}

	@Override
	public void startElement(QName element, XMLAttributes attributes, Augmentations augs) {
		// super runs first so the DOM builder has created the element before its position is read.
		super.startElement(element, attributes, augs);

		recordPosition();
	}

	@Override
	public void startDocument(XMLLocator locator, String encoding, NamespaceContext namespaceContext, Augmentations augs) {
		super.startDocument(locator, encoding, namespaceContext, augs);

		this.locator = locator;

		recordPosition();
	}

	private void recordPosition() {
		Node currentNode = null;
		try {
			// Xerces property for the DOM node under construction. It may be null, for example at
			// document start.
			currentNode = (Node)getProperty("http://apache.org/xml/properties/dom/current-element-node");
		}
		catch (org.xml.sax.SAXException e) {
			throw new CodedException(new LogMessage(3, 206, new Object[] { source }), e);
		}
		// currentNode may be null
		if (currentNode != null && locator != null) {
			lineMap.put(currentNode, locator.getLineNumber());
			if (columnMap != null)
				columnMap.put(currentNode, locator.getColumnNumber());
		}
	}

	@Override
	public Document getDocument() {
		// Parses the reader when one was given, else the file named by source. Any failure returns null, and the
		// reader is closed either way. The maps are filled as a side effect.
		InputStream in = null;
		try {
			if (reader != null) {
				this.parse(new InputSource(reader));
			}
			else {
				in = new FileInputStream(source);
				this.parse(new InputSource(in));
				in.close();
			}
		}
		catch (SAXException ex) {
			return null;
		}
		catch (UTFDataFormatException ex) {
			return null;
		}
		catch (Exception ex) {
			return null;
		}
		finally {
			// Runs on success and on failure, so the reader is always closed after one parse.
			if (reader != null) {
				try {
					reader.close();
				}
				catch (IOException ioe) {
					// swallow, closing anyways
				}
			}

			if (in != null) {
				IOUtils.closeQuietly(in);
			}
		}
		// This line is reached only when parse did not throw.
		return super.getDocument();
	}

}
