// Stand-in for CyberLink UPnP's ParserException (org.cybergarage.xml), which can't be had here:
// thrown by the Parser when the XML can't be read.
package org.cybergarage.xml;

public class ParserException extends Exception {

    public ParserException(Exception cause) {
        super(cause);
    }
}
