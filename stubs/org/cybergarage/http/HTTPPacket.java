// Stand-in for CyberLink UPnP's HTTPPacket (org.cybergarage.http), which can't be had here: the
// headers and content shared by HTTPRequest and HTTPResponse.
package org.cybergarage.http;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class HTTPPacket {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    // Header names and values in the order they were set
    final List<String[]> headers = new ArrayList<>();
    byte[] content = new byte[0];

    HTTPPacket() {
    }

    HTTPPacket(HTTPPacket packet) {
        for (String[] header : packet.headers) {
            headers.add(header.clone());
        }
        content = packet.content;
    }

    /**
     * Sets a header, replacing one of the same name (names are case-insensitive).
     */
    public void setHeader(String name, String value) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                header[1] = value;
                return;
            }
        }
        headers.add(new String[]{name, value});
    }

    /**
     * A header's value, or null when it is absent.
     */
    public String getHeaderValue(String name) {
        for (String[] header : headers) {
            if (header[0].equalsIgnoreCase(name)) {
                return header[1];
            }
        }
        return null;
    }

    /**
     * A header's value without the quotes around it, or null when it is absent.
     */
    public String getStringHeaderValue(String name) {
        String value = getHeaderValue(name);
        if (value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    public void setContent(String content) {
        this.content = content.getBytes(UTF_8);
    }

    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    public byte[] getContent() {
        return content;
    }

    public boolean hasContent() {
        return content.length > 0;
    }

    String headersAndContent() {
        StringBuilder text = new StringBuilder();
        for (String[] header : headers) {
            text.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        return text.append("\r\n").append(new String(content, UTF_8)).toString();
    }
}
