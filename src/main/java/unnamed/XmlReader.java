package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull reader of the server's XML replies, on kXML's parser. Event types are kXML's: 2 is a start
 * tag and 3 an end tag. A reply that is not well formed is thrown as ParseException.
 */
public final class XmlReader {

	private final KXmlParser parser = new KXmlParser();

	public final void open(InputStream in, String encoding) throws IOException, ParseException {
		try {
			parser.setInput(in, encoding);
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}

	/**
	 * Moves to the next start or end tag, skipping whitespace; returns its type.
	 */
	public final int nextTag() throws IOException, ParseException {
		try {
			return parser.nextTag();
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public final int getEventType() throws IOException, ParseException {
		try {
			return parser.getEventType();
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public final String getName() {
		return parser.getName();
	}

	/**
	 * On a start tag, reads the element's text and stops on its end tag.
	 */
	public final String nextText() throws IOException, ParseException {
		try {
			return parser.nextText();
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public final void require(int type, String namespace, String name) throws IOException, ParseException {
		try {
			parser.require(type, namespace, name);
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}

	public final String getAttributeValue(String namespace, String name) {
		return parser.getAttributeValue(namespace, name);
	}

	/**
	 * On a start tag, skips the whole element and stops on its end tag.
	 */
	public final void skipSubTree() throws IOException, ParseException {
		try {
			parser.skipSubTree();
		} catch (XmlPullParserException e) {
			throw new ParseException(e.getMessage());
		}
	}
}
