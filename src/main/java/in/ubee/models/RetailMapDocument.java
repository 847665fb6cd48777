package in.ubee.models;

import in.ubee.private_.XmlNode;
import in.ubee.private_.XmlNodeParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML document of a retail map, parsed into a node tree.
 */
public class RetailMapDocument {

    private final XmlNode root;

    public RetailMapDocument(byte[] data) throws IOException, XmlPullParserException {
        root = XmlNodeParser.parse(new ByteArrayInputStream(data));
        // A null root becomes an IOException, so getRoot never returns null and callers handle it
        // like a read failure.
        if (root == null) {
            throw new IOException("The retail map document has no root element");
        }
    }

    public XmlNode getRoot() {
        return root;
    }
}
