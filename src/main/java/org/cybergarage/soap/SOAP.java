/*
 * Static helpers shared by SOAPRequest and SOAPResponse: a factory for an empty envelope, and the
 * one XML parser both classes parse with. setXMLParser must be called before any parse, because
 * the parse sites call the parser without checking for null.
 */
package org.cybergarage.soap;

import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;

public class SOAP {
	/**
	 * Builds an envelope holding one empty Body for callers to fill.
	 */
	public static final Node createEnvelopeBodyNode() {
		Node envNode = new Node("s:Envelope");
		envNode.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
		// Both attributes use the s prefix declared on the line above, which the element names
		// s:Envelope and s:Body also rely on.
		envNode.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
		Node bodyNode = new Node("s:Body");
		// The Body is the envelope's first child; SOAPRequest.getBodyNode reads it at index 0.
		envNode.addNode(bodyNode);
		return envNode;
	}

	/**
	 * Shared parser, null until set; request and response parsing use it.
	 */
	private static Parser xmlParser = null;

	public static final void setXMLParser(Parser parser) {
		xmlParser = parser;
	}

	public static final Parser getXMLParser() {
		return xmlParser;
	}
}
