/*
 * Resolves every external entity to an empty byte stream, whatever its public or system id, so
 * parsing never reads outside entity or DTD content.
 */
package cn.com.solbevel;

import java.io.ByteArrayInputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class EmptyEntityResolver implements EntityResolver {
	final LineTrackingParser parser;

	EmptyEntityResolver(LineTrackingParser parser) {
		this.parser = parser;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		byte[] empty = new byte[0];
		return new InputSource(new ByteArrayInputStream(empty));
	}
}
