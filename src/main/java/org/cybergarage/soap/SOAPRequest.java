/*
 * Builds SOAP calls on top of HTTPRequest and reads incoming ones. To send, a caller sets the
 * action header and the content from an envelope node, then postMessage posts it and turns the
 * reply into a SOAPResponse. To read, getRootNode parses the content lazily and caches it in
 * rootNode; getEnvelopeNode, getBodyNode and print all go through that cache. Both parse paths use
 * SOAP's shared parser.
 */
package org.cybergarage.soap;

import java.io.ByteArrayInputStream;

import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;

public class SOAPRequest extends HTTPRequest {
	public SOAPRequest() {
		setContentType("text/xml; charset=\"utf-8\"");
		setMethod("POST");
	}

	public String getSOAPAction() {
		return getStringHeaderValue("SOAPACTION");
	}

	/**
	 * An empty response body leaves the envelope unset. Parse failures are only logged, and the
	 * response is still returned.
	 */
	public SOAPResponse postMessage(String host, int port, boolean isKeepAlive) {
		HTTPResponse httpRes = post(host, port, isKeepAlive);
		// The SOAPResponse constructor already installs an envelope with an empty Body. When
		// content is empty or parsing fails, getEnvelopeNode returns that default rather than
		// null.
		SOAPResponse soapRes = new SOAPResponse(httpRes);
		byte[] content = soapRes.getContent();
		if (0 < content.length) {
			try {
				ByteArrayInputStream byteIn = new ByteArrayInputStream(content);
				Node env = SOAP.getXMLParser().parse(byteIn);
				// A successful parse replaces the default envelope with the reply's own.
				soapRes.setEnvelopeNode(env);
			} catch (Exception ex) {
				Debug.warning(ex);
			}
		}
		return soapRes;
	}

	public void setSOAPAction(String value) {
		setHeader("SOAPACTION", value);
	}

	public void setEnvelopeNode(Node node) {
		setRootNode(node);
	}

	public Node getEnvelopeNode() {
		return getRootNode();
	}

	/**
	 * Prepends the XML declaration and a newline. The cached envelope is not replaced by this
	 * call.
	 */
	public void setContent(Node envNode) {
		String content = "";
		content = content + "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		content = content + "\n";
		content = content + envNode.toString();
		// Goes to the String overload of setContent, which this class inherits.
		setContent(content);
	}

	/**
	 * Returns false whenever getHeaderValue yields null, even if getSOAPAction() would match.
	 * Otherwise either value may match.
	 */
	public boolean isSOAPAction(String value) {
		String action = getHeaderValue("SOAPACTION");
		if (action == null)
			return false;
		if (action.equals(value))
			return true;
		action = getSOAPAction();
		if (action != null) {
			return action.equals(value);
		}
		return false;
	}

	/**
	 * Returns null when there is no envelope or hasNodes() is false.
	 */
	public Node getBodyNode() {
		// Takes the envelope's first child whatever its name; SOAPResponse.getBodyNode searches
		// instead for a child whose name ends in Body.
		Node env = getEnvelopeNode();
		if (env == null)
			return null;
		if (env.hasNodes() == false)
			return null;
		return env.getNode(0);
	}

	@Override
	public void print() {
		Debug.message(toString());
		// The envelope is printed only when there is no content, taken from the cache or from a
		// parse attempt.
		if (hasContent() == false) {
			Node env = getRootNode();
			if (env != null) {
				Debug.message(env.toString());
			}
		}
	}

	// //////////////////////////////////////////////
	// Envelope
	// //////////////////////////////////////////////

	private Node rootNode = null;

	/**
	 * Parses the content once and caches it. A failed parse leaves null, so the next call retries.
	 * Only org.cybergarage.xml.ParserException is caught here.
	 */
	private synchronized Node getRootNode() {
		// Synchronized, so two threads reading at once parse the content only once.
		if (this.rootNode != null)
			return this.rootNode;
		try {
			byte[] byteArray = getContent();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteArray);
			this.rootNode = SOAP.getXMLParser().parse(byteIn);
		} catch (org.cybergarage.xml.ParserException ex) {
			Debug.warning(ex);
		}
		return this.rootNode;
	}

	private void setRootNode(Node node) {
		this.rootNode = node;
	}
}
