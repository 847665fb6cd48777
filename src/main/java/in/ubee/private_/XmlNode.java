package in.ubee.private_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An XML element with its attributes and child elements (text is not kept).
 */
public class XmlNode {

    private String name;
    /**
     * getAttributes() returns this map itself, and setAttributes() replaces it. Edits through
     * either one change the node.
     */
    private HashMap<String, String> attributes = new HashMap<String, String>();
    /**
     * The reference is final, so children are only added or removed through the list that
     * getChildren() returns.
     */
    private final List<XmlNode> children = new ArrayList<XmlNode>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public List<XmlNode> getChildren() {
        return children;
    }
}
