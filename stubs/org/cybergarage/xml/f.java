// Stand-in for CyberLink UPnP's Parser (org.cybergarage.xml), which can't be had here: reads XML
// with the platform's DOM parser into a tree of Nodes (e), keeping prefixed names ("s:Body").
package org.cybergarage.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class f {

    public e parse(InputStream in) throws c_2 {
        try {
            return toNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception ex) {
            throw new c_2(ex);
        }
    }

    private static e toNode(Element element) {
        e node = new e(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.c(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                node.c(toNode((Element) child));
            } else if ((child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                    && !child.getNodeValue().trim().isEmpty()) {
                node.value += child.getNodeValue();
            }
        }
        return node;
    }
}
