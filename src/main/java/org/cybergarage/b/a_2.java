package org.cybergarage.b;

import org.cybergarage.xml.e;
import org.cybergarage.xml.f;

public class a_2 {
	/**
	 * Builds an envelope holding one empty Body for callers to fill.
	 */
	public static final e a() {
		e envNode = new e("s:Envelope");
		envNode.c("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
		envNode.c("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
		e bodyNode = new e("s:Body");
		envNode.c(bodyNode);
		return envNode;
	}

	/**
	 * Shared parser, null until set; request and response parsing use it.
	 */
	private static f a = null;

	public static final void a(f parser) {
		a = parser;
	}

	public static final f b() {
		return a;
	}
}
