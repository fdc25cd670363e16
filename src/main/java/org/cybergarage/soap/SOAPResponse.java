/*
 * Carries an HTTP reply together with its SOAP envelope. The envelope lives only in rootNode,
 * filled by a constructor, by setEnvelopeNode, or by SOAPRequest.postMessage after it parses the
 * reply. setContent(Node) writes text only and leaves rootNode as it is, so a caller wanting both
 * must set both. getBodyNode matches the Body by name suffix, so any namespace prefix works.
 */
package org.cybergarage.soap;

import org.cybergarage.http.HTTPResponse;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;

public class SOAPResponse extends HTTPResponse {
	/**
	 * Each new response starts with an envelope holding only an empty Body.
	 */
	public SOAPResponse() {
		setRootNode(SOAP.createEnvelopeBodyNode());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	public SOAPResponse(HTTPResponse httpRes) {
		// Copies the HTTP state, then replaces any envelope with a fresh empty one; callers
		// holding parsed content must set the envelope afterwards, as postMessage does.
		super(httpRes);

		setRootNode(SOAP.createEnvelopeBodyNode());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	/**
	 * Shares the source's envelope node by reference rather than copying it.
	 */
	public SOAPResponse(SOAPResponse soapRes) {
		super(soapRes);

		setEnvelopeNode(soapRes.getEnvelopeNode());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	public Node getEnvelopeNode() {
		return getRootNode();
	}

	public void setEnvelopeNode(Node node) {
		setRootNode(node);
	}

	public Node getBodyNode() {
		Node env = getEnvelopeNode();
		if (env == null)
			return null;
		// Suffix match: "s:Body", "SOAP-ENV:Body" and plain "Body" all match.
		return env.getNodeEndsWith("Body");
	}

	public void setContent(Node envNode) {
		String content = "";
		content = content + "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		content = content + "\n";
		content = content + envNode.toString();
		setContent(content);
	}

	@Override
	public void print() {
		Debug.message(toString());
		// With content present, only toString() is printed; the envelope is shown only for a reply
		// that has no content.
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
	 * Never parses the content; returns only what setEnvelopeNode(Node) or a constructor stored.
	 */
	private Node getRootNode() {
		return this.rootNode;
	}

	private void setRootNode(Node node) {
		this.rootNode = node;
	}
}
