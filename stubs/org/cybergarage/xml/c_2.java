// Stand-in for CyberLink UPnP's ParserException (org.cybergarage.xml), which can't be had here:
// thrown by the parser (f) when the XML can't be read.
package org.cybergarage.xml;

public class c_2 extends Exception {

    public c_2(Exception cause) {
        super(cause);
    }
}
