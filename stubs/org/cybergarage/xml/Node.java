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
     * Sets an attribute, replacing one of the same name.
     */
    public void setAttribute(String name, String value) {
        for (String[] attribute : attributes) {
            if (attribute[0].equals(name)) {
                attribute[1] = value;
                return;
            }
        }
        attributes.add(new String[]{name, value});
    }

    public void addNode(Node node) {
        nodes.add(node);
    }

    public boolean hasNodes() {
        return !nodes.isEmpty();
    }

    public Node getNode(int index) {
        return nodes.get(index);
    }

    /**
     * The first child element whose name ends with the given one ("Body" finds "s:Body"), or null.
     */
    public Node getNodeEndsWith(String name) {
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
