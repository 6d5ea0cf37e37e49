/*
 * Holds one node of an Extension subtree, with its name, path, trimmed text and ordered children,
 * which VastParser builds while reading and then groups by name to produce JSON.
 */
package com.elderix.sdk.vast;

import java.util.ArrayList;
import java.util.HashMap;

public class XmlNode {

    private ArrayList<XmlNode> children = new ArrayList<XmlNode>();
    private String path;
    private String name;
    private String text = null;

    public XmlNode(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public void addChild(XmlNode tag) {
        children.add(tag);
    }

    /**
     * Stores trimmed text; null or whitespace-only input keeps the previous value, so text stays
     * null until non-blank text arrives.
     */
    public void setText(String text) {
        if (text != null) {
            String trim = text.trim();
            if (trim.isEmpty()) return;
            this.text = trim;
        }
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public boolean hasChildren() {
        return children.size() > 0;
    }

    /**
     * Builds a new grouping on each call; within a name, nodes keep insertion order, while the
     * map's key order is unspecified.
     */
    public HashMap<String, ArrayList<XmlNode>> childrenByName() {
        HashMap<String, ArrayList<XmlNode>> groupedChildren = new HashMap<String, ArrayList<XmlNode>>();
        for (XmlNode node : children) {
            String name = node.getName();
            ArrayList<XmlNode> temp = groupedChildren.get(name);
            if (temp == null) {
                temp = new ArrayList<XmlNode>();
                groupedChildren.put(name, temp);
            }
            temp.add(node);
        }

        return groupedChildren;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "XmlTag: " + name + ", " + children.size() + " children, Content: " + text;
    }
}
