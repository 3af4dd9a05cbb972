/*
 * Tracks element nesting while it filters invalid characters, so the listener learns where a
 * removal happened. Each level holds the latest element name at that depth and its zero-based
 * position among its siblings. The listener hears only of text or attributes the filter changed.
 */
package cn.com.solbevel.util;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public final class PathTrackingHandler extends InvalidCharFilter {
	public final ElementListener listener;
	private PathSegment[] path;
	private int depth;

	public PathTrackingHandler(ElementListener listener, ContentHandler delegate) {
		super(delegate);
		if (listener == null)
			throw new NullPointerException("listener");

		this.listener = listener;
		path = new PathSegment[10];
		for (int i = 0; i < path.length; ++i) {
			path[i] = new PathSegment();
		}
		depth = 0;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Grows by doubling before depth + 2 reaches the length. With length 10 it grows to 20
		// when depth reaches 8, leaving room for the child-level write in endElement.
		if (depth + 2 >= path.length) {
			PathSegment[] newPath = new PathSegment[path.length * 2];
			System.arraycopy(path, 0, newPath, 0, path.length);
			for (int i = path.length; i < newPath.length; ++i) {
				newPath[i] = new PathSegment();
			}

			path = newPath;
		}

		// Counts start at -1, so the first child at a level becomes 0: for <r><a/><b/></r>, a gets
		// 0 and b gets 1.
		path[depth].setName(localName);
		path[depth].setCount(path[depth].getCount() + 1);
		++depth;
		// Depth is raised before filtering, so attribute callbacks see a path that includes the
		// element carrying the attribute.
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (depth > 0) {
			// Resets the level below the closing element, so children under the next parent count
			// from 0 again.
			path[depth].setCount(-1);
			--depth;
		}

		super.endElement(uri, localName, qName);
	}

	@Override
	protected final void onCharacters(char[] ch, int start, int length) {
		listener.onCharacters(path, depth, ch, start, length);
	}

	@Override
	protected final void onAttribute(String qName, String value) {
		listener.onAttribute(path, depth, qName, value);
	}
}
