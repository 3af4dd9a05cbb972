/*
 * Runs XPath queries against one DOM element and maps nodes back to source lines through the
 * node-to-line map filled during parsing. evaluate uses Xalan's XPathAPI. evaluateNodes lazily
 * builds one Saxon XPath, whose namespace context resolves prefixes from the document element, and
 * reuses it on later calls. findLine picks a line from a reference expression or from the nearest
 * ancestor that has a recorded line, and appends that node's name to the caller's builder.
 * Failures are logged and yield null, or 0 for lines.
 */
package cn.com.solbevel;

import java.util.HashMap;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.xpath.XPathFactoryImpl;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XPathQuery {

	private cn.com.solbevel.util.SourceFile context;

	private Element element;

	private HashMap<Node, Integer> lineMap;

	/**
	 * Created on the first evaluateNodes call and kept for all later calls on this instance.
	 */
	private XPath xpath;

	public Element getElement() {
		return element;
	}

	public HashMap<Node, Integer> getLineMap() {
		return lineMap;
	}

	public XPathQuery(cn.com.solbevel.util.SourceFile context, Element element, HashMap<Node, Integer> lineMap) {
		this.context = context;
		this.element = element;
		this.lineMap = lineMap;
	}

	public cn.com.solbevel.util.SourceFile getContext() {
		return context;
	}

	public XObject evaluate(String expression) {
		try {
			// On any exception the error is logged with the source path and null is returned.
			return XPathAPI.eval(element, expression);
		}
		catch (Exception ex) {
			String error = "Exception evaluating XPath expression '" + expression + "' in " + context.getPlatformNeutralPath() + " : "
					+ ex.getMessage();
			ProjectLogger.severe(error);
		}
		return null;
	}

	public Object evaluateNodes(String expression) {
		try {
			if (xpath == null) {
				// When the node is a Document, prefixes are resolved from its root element.
				PrefixResolverDefault prefixResolver = new PrefixResolverDefault((element.getNodeType() == Node.DOCUMENT_NODE ? ((Document)element)
						.getDocumentElement() : element));
				PrefixNamespaceContext context = new PrefixNamespaceContext(this, prefixResolver);
				XPathFactory factory = new XPathFactoryImpl(); // Saxon factory
				xpath = factory.newXPath();
				xpath.setNamespaceContext(context);
			}
			// The expression is compiled on every call. Only the XPath object is reused.
			XPathExpression pathExpression = xpath.compile(expression);
			Object result;
			try {
				// A node set is tried first. An expression that cannot yield one, such as
				// count(//a) > 1, is evaluated again as a boolean.
				result = pathExpression.evaluate(element, XPathConstants.NODESET);
			}
			catch (XPathExpressionException ex) {
				// Cannot evaluate to node set, so default to boolean
				result = pathExpression.evaluate(element, XPathConstants.BOOLEAN);
			}
			return result;
		}
		catch (Exception ex) {
			String error = "Exception evaluating XPath expression '" + expression + "' in " + context.getPlatformNeutralPath() + " : "
					+ ex.getMessage();
			ProjectLogger.severe(error);
		}
		return null;
	}

	/**
	 * Find the line number for an xpath expression. The reference expression, when given and resolvable to a node with
	 * line info, takes priority; otherwise the closest ancestor with line info is used, first for the reference
	 * expression and then for the xpath expression.
	 */
	public int findLine(String xpathExpression, String refExpr, StringBuilder elementName) {
		// Without a reference expression, only the ancestor search on the main expression is used.
		if (refExpr == null) {
			return findAncestorLine(xpathExpression, elementName);
		}
		try {
			// Reference node has more priority
			Node n = XPathAPI.selectSingleNode(element, refExpr.trim());

			// A node with no recorded line, such as an attribute or text, falls through to the
			// ancestor search.
			if (n != null && lineMap.get(n) != null) {
				if (n.getNodeName() != null) {
					elementName.append(n.getNodeName());
				}
				return lineMap.get(n).intValue();
			}
		}
		catch (Exception ex) {
			ProjectLogger.severe(ex.getMessage());
		}
		// 0 means no line was found for the reference, so the search is retried with the main
		// expression.
		int line = findAncestorLine(refExpr, elementName);
		if (line == 0)
			return findAncestorLine(xpathExpression, elementName);
		else
			return line;
	}

	private int findAncestorLine(String xpathExpression, StringBuilder elementName) {
		try {
			// iterate through nodes and find closest ancestor with line info

			int index1 = xpathExpression.indexOf('/');
			// Scans forward from the last slash and stops at an operator or at " -", which cuts a
			// comparison tail. Example: "/a/b/c = 'x'" gives index1 0, starts index2 at 4 and
			// stops at '=' at 7, so nodePath is "/a/b/c " and trims to "/a/b/c". With no slash,
			// index1 is -1, substring throws, and the catch returns 0.
			int index2 = xpathExpression.lastIndexOf('/');

			for (; index2 < xpathExpression.length(); index2++) {
				char c = xpathExpression.charAt(index2);
				if (c == '=' || c == '<' || c == '>' || c == '!' || c == '*' || c == '+' || c == ')')
					break;

				if (c == ' ' && index2 + 1 < xpathExpression.length() && xpathExpression.charAt(index2 + 1) == '-')
					break;
			}

			String nodePath = xpathExpression.substring(index1, index2);
			Node n = XPathAPI.selectSingleNode(element, nodePath.trim());
			// Drops one trailing step per pass: "/a/b/c", then "/a/b", then "/a". When the last
			// slash is at 0 or absent, it falls back to the context element.
			while (n == null) {
				index2 = nodePath.lastIndexOf('/');
				if (index2 <= 0) {
					n = element;
					break;
				}
				nodePath = nodePath.substring(0, index2).trim();
				n = XPathAPI.selectSingleNode(element, nodePath);
			}
			// handle attributes, which never have line info
			if (n instanceof Attr) {
				n = ((Attr)n).getOwnerElement();
			}
			// Walks up to the closest ancestor that has a recorded line. A missing line on every
			// ancestor ends at null.
			while (n != null && lineMap.get(n) == null) {
				n = n.getParentNode();
			}
			if (n == null) {
				// findLine reads 0 as "not found".
				return 0;
			}
			else {
				if (n.getNodeName() != null) {
					elementName.append(n.getNodeName());
				}
				return lineMap.get(n).intValue();
			}
		}
		catch (Exception ex) {
			ProjectLogger.severe(ex.getMessage());
			return 0;
		}
	}

	public int lineOf(Node node) {
		Integer i = lineMap.get(node);
		// Returns -1 for an unmapped node, unlike the 0 that findLine uses.
		return i == null ? -1 : i.intValue();
	}

}
