// Stand-in for CyberLink UPnP's HTTPRequest (org.cybergarage.http), which can't be had here: a
// request with method, headers and content that post() sends to a host's root path ("/"), giving
// the reply as an HTTPResponse.
package org.cybergarage.http;

import org.cybergarage.util.Debug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HTTPRequest extends HTTPPacket {

    private String method = "GET";

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * A failed connection is logged and gives a response with status 0 and no content.
     */
    public HTTPResponse post(String host, int port, boolean isKeepAlive) {
        HTTPResponse response = new HTTPResponse();
        HttpURLConnection connection = null;
        try {
            // The request path is always "/" in this stub, whereas CyberLink's HTTPRequest sends
            // to the URI set on the request.
            connection = (HttpURLConnection) new URL("http", host, port, "/").openConnection();
            connection.setRequestMethod(method);
            for (String[] header : headers) {
                connection.setRequestProperty(header[0], header[1]);
            }
            if (hasContent()) {
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(content.length);
                OutputStream out = connection.getOutputStream();
                out.write(content);
                out.close();
            }
            response.status = connection.getResponseCode();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    for (String value : field.getValue()) {
                        response.headers.add(new String[]{field.getKey(), value});
                    }
                }
            }
            InputStream in = response.status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                response.content = bytes.toByteArray();
            }
        } catch (IOException e) {
            Debug.warning(e);
        } finally {
            if (connection != null && !isKeepAlive) {
                connection.disconnect();
            }
        }
        return response;
    }

    public void print() {
        Debug.message(toString());
    }

    @Override
    public String toString() {
        return method + " / HTTP/1.1\r\n" + headersAndContent();
    }
}
