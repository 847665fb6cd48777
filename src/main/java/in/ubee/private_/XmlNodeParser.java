/*
 * Builds an XmlNode tree from an XML stream with a namespace-aware pull parser, returning the root
 * element with its attributes and nested child elements. Text content is not stored, because the
 * reader passes over every event except start and end tags. The parser sits in a static field that
 * the recursive helpers read, so each parse replaces it before they run.
 */
package in.ubee.private_;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class XmlNodeParser {

    private static XmlPullParser parser;

    public static XmlNode parse(InputStream in) throws XmlPullParserException, IOException {
        if(in == null) {
            throw new IOException("Inputstream is null from the server");
        }
        
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        parser = factory.newPullParser();
        // InputStreamReader decodes with the platform default charset, not with any encoding
        // declared in the XML.
        parser.setInput(new InputStreamReader(in));
        if(parser.getEventType() == XmlPullParser.START_DOCUMENT ) {
            return nextStartNode();
        }
        return null;
    }

    private static XmlNode nextStartNode() throws XmlPullParserException, IOException {
        // Only the first event after the document start is checked; anything other than a start
        // tag makes parse return null.
        if (parser.next() == XmlPullParser.START_TAG) {
            return readNode();
        }
        return null;
    }

    /**
     * Called with the parser on a START_TAG. Each child is read fully by recursion, so on return
     * the parser sits on this element's END_TAG. For example, <a x="1"><b/>text</a> gives node a
     * with attribute x=1 and one child b, and "text" is skipped. Elements without attributes never
     * get setAttributes called.
     */
    private static XmlNode readNode() throws XmlPullParserException, IOException {
        XmlNode node = new XmlNode();
        node.setName(parser.getName());
        int size = parser.getAttributeCount();
        if (size > 0) {
            HashMap<String,String> attributes = new HashMap<String, String>(size);
            for (int i = 0; i < size; i++) {
                attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            node.setAttributes(attributes);
        }
        
        int event = parser.next();
        while (event != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
               node.getChildren().add(readNode());
            }
            event = parser.next();
        }
        return node;
    }

}
