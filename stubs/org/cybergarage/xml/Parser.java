// Stand-in for CyberLink UPnP's Parser (org.cybergarage.xml), which can't be had here: reads XML
// with the platform's DOM parser into a tree of Nodes, keeping prefixed names ("s:Body").
package org.cybergarage.xml;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * This stub's Parser is a concrete class that parses with DOM itself, whereas in CyberLink Parser
 * is abstract and its subclasses do the parsing.
 */
public class Parser {

    public Node parse(InputStream in) throws ParserException {
        try {
            return toNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (Exception ex) {
            throw new ParserException(ex);
        }
    }

    private static Node toNode(Element element) {
        Node node = new Node(element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            node.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (org.w3c.dom.Node child = element.getFirstChild(); child != null;
                child = child.getNextSibling()) {
            if (child.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                node.addNode(toNode((Element) child));
            } else if ((child.getNodeType() == org.w3c.dom.Node.TEXT_NODE
                    || child.getNodeType() == org.w3c.dom.Node.CDATA_SECTION_NODE)
                    && !child.getNodeValue().trim().isEmpty()) {
                node.value += child.getNodeValue();
            }
        }
        return node;
    }
}
