package org.cybergarage.b;

import java.io.ByteArrayInputStream;

import org.cybergarage.c.f;
import org.cybergarage.c.h;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.e;

public class b_2 extends f {
	public b_2() {
		j("text/xml; charset=\"utf-8\"");
		o("POST");
	}

	public String a() {
		return g("SOAPACTION");
	}

	/**
	 * An empty response body leaves the envelope unset. Parse failures are only logged, and the
	 * response is still returned.
	 */
	public c_2 a(String host, int port, boolean isKeepAlive) {
		h httpRes = b(host, port, isKeepAlive);
		c_2 soapRes = new c_2(httpRes);
		byte[] content = soapRes.l();
		if (0 < content.length) {
			try {
				ByteArrayInputStream byteIn = new ByteArrayInputStream(content);
				e env = a_2.b().parse(byteIn);
				soapRes.a(env);
			} catch (Exception ex) {
				Debug.warning(ex);
			}
		}
		return soapRes;
	}

	public void a(String value) {
		c("SOAPACTION", value);
	}

	public void a(e node) {
		c(node);
	}

	public e b() {
		return Y();
	}

	/**
	 * Prepends the XML declaration and a newline. The cached envelope is not replaced by this
	 * call.
	 */
	public void b(e envNode) {
		String content = "";
		content = content + "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
		content = content + "\n";
		content = content + envNode.toString();
		i(content);
	}

	/**
	 * Returns false whenever f yields null, even if a() would match. Otherwise either value may
	 * match.
	 */
	public boolean b(String value) {
		String action = f("SOAPACTION");
		if (action == null)
			return false;
		if (action.equals(value))
			return true;
		action = a();
		if (action != null) {
			return action.equals(value);
		}
		return false;
	}

	/**
	 * Returns null when there is no envelope or i() is false.
	 */
	public e c() {
		e env = b();
		if (env == null)
			return null;
		if (env.i() == false)
			return null;
		return env.c(0);
	}

	@Override
	public void d() {
		Debug.message(toString());
		if (n() == false) {
			e env = Y();
			if (env != null) {
				Debug.message(env.toString());
			}
		}
	}

	// //////////////////////////////////////////////
	// Envelope
	// //////////////////////////////////////////////

	private e b = null;

	/**
	 * Parses the content once and caches it. A failed parse leaves null, so the next call retries.
	 * Only org.cybergarage.xml.c_2 is caught here.
	 */
	private synchronized e Y() {
		if (this.b != null)
			return this.b;
		try {
			byte[] byteArray = l();
			ByteArrayInputStream byteIn = new ByteArrayInputStream(byteArray);
			this.b = a_2.b().parse(byteIn);
		} catch (org.cybergarage.xml.c_2 ex) {
			Debug.warning(ex);
		}
		return this.b;
	}

	private void c(e node) {
		this.b = node;
	}
}
