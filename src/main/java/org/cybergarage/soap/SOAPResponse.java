package org.cybergarage.soap;

import org.cybergarage.http.HTTPResponse;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;

public class SOAPResponse extends HTTPResponse {
	/**
	 * c here is the private setter, so each new response starts with an envelope holding only an
	 * empty Body.
	 */
	public SOAPResponse() {
		c(SOAP.createEnvelopeBodyNode());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	public SOAPResponse(HTTPResponse httpRes) {
		super(httpRes);

		c(SOAP.createEnvelopeBodyNode());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	/**
	 * Shares the source's envelope node by reference rather than copying it.
	 */
	public SOAPResponse(SOAPResponse soapRes) {
		super(soapRes);

		a(soapRes.a());
		setContentType("text/xml; charset=\"utf-8\"");
	}

	public Node a() {
		return H();
	}

	public void a(Node node) {
		c(node);
	}

	public Node b() {
		Node env = a();
		if (env == null)
			return null;
		return env.getNodeEndsWith("Body");
	}

	public void b(Node envNode) {
		String content = "";
		content = content + "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		content = content + "\n";
		content = content + envNode.toString();
		setContent(content);
	}

	@Override
	public void print() {
		Debug.message(toString());
		if (hasContent() == false) {
			Node env = H();
			if (env != null) {
				Debug.message(env.toString());
			}
		}
	}

	// //////////////////////////////////////////////
	// Envelope
	// //////////////////////////////////////////////

	private Node b = null;

	/**
	 * Never parses the content; returns only what a(e) or a constructor stored.
	 */
	private Node H() {
		return this.b;
	}

	private void c(Node node) {
		this.b = node;
	}
}
