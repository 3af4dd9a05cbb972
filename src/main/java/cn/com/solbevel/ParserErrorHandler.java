/*
 * A SAX error handler that logs warnings and recoverable errors with the parser's source and line
 * number, and rethrows fatal errors.
 */
package cn.com.solbevel;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * Logs the warnings and recoverable errors met while parsing the parser's source; a fatal error
 * stops the parse.
 */
class ParserErrorHandler implements ErrorHandler {
	final LineTrackingParser parser;

	ParserErrorHandler(LineTrackingParser parser) {
		this.parser = parser;
	}

	@Override
	public void warning(SAXParseException e) {
		ProjectLogger.warning("XML warning in " + parser.source + " at line " + e.getLineNumber() + ": " + e.getMessage());
	}

	@Override
	public void error(SAXParseException e) {
		// Recoverable errors are logged at warning level too, so parsing goes on past them.
		ProjectLogger.warning("XML error in " + parser.source + " at line " + e.getLineNumber() + ": " + e.getMessage());
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXParseException {
		// Rethrowing the same exception ends the parse and passes it to the parser's caller.
		throw e;
	}
}
