// Stand-in for CyberLink UPnP's HTTPResponse (org.cybergarage.http), which can't be had here: a
// reply's status, headers and content.
package org.cybergarage.http;

import org.cybergarage.util.Debug;

public class HTTPResponse extends HTTPPacket {

    int status;

    public HTTPResponse() {
    }

    public HTTPResponse(HTTPResponse response) {
        super(response);
        status = response.status;
    }

    public void print() {
        Debug.message(toString());
    }

    @Override
    public String toString() {
        return "HTTP/1.1 " + status + "\r\n" + headersAndContent();
    }
}
