// Stand-in for CyberLink UPnP's Node (org.cybergarage.xml), which can't be had here: an XML
// element with its attributes, child elements and text; toString() writes it as XML.
package org.cybergarage.xml;

import java.util.ArrayList;
import java.util.List;

public class Node {

    private final String name;
    // Text of the element, set by the parser
    String value = "";
    private final List<String[]> attributes = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    /**
     * setAttribute: sets an attribute, replacing one of the same name.
     */
    public void c(String name, String value) {
        for (String[] attribute : attributes) {
            if (attribute[0].equals(name)) {
                attribute[1] = value;
                return;
            }
        }
        attributes.add(new String[]{name, value});
    }

    /**
     * addNode: adds a child element.
     */
    public void c(Node node) {
        nodes.add(node);
    }

    /**
     * hasNodes: whether there are child elements.
     */
    public boolean i() {
        return !nodes.isEmpty();
    }

    /**
     * getNode: the index-th child element.
     */
    public Node c(int index) {
        return nodes.get(index);
    }

    /**
     * getNodeEndsWith: the first child element whose name ends with the given one ("Body" finds
     * "s:Body"), or null.
     */
    public Node h(String name) {
        for (Node node : nodes) {
            if (node.name.endsWith(name)) {
                return node;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder();
        write(xml);
        return xml.toString();
    }

    private void write(StringBuilder xml) {
        xml.append('<').append(name);
        for (String[] attribute : attributes) {
            xml.append(' ').append(attribute[0]).append("=\"").append(escape(attribute[1])).append('"');
        }
        if (nodes.isEmpty() && value.isEmpty()) {
            xml.append("/>");
            return;
        }
        xml.append('>').append(escape(value));
        for (Node node : nodes) {
            node.write(xml);
        }
        xml.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
