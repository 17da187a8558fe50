/*
 * Pulls events from a kXML parser over the given stream and forwards them to the handler in
 * document order: each start tag with its attributes, each text run and each end tag. It returns
 * when the document ends, and parser errors propagate to the caller.
 */
package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML document and hands its elements and texts to a handler, in order.
 */
public final class XmlParser {

	/**
	 * No instances; parsing goes through the static method alone.
	 */
	private XmlParser() {
	}

	public static void parse(InputStream input, String encoding, TextParseHandler handler) throws Exception {
		KXmlParser parser = new KXmlParser();
		parser.setInput(input, encoding);
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				// A new table for each start tag, so tables already handed to the handler are
				// never filled again by later elements.
				Hashtable attributes = new Hashtable();
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
				}
				handler.startElement(parser.getName(), attributes);
			} else if (event == XmlPullParser.TEXT) {
				handler.characters(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				handler.endElement(parser.getName());
			}
		}
	}
}
