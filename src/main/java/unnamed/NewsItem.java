package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * One news item: an item of /news_s.xml and the data of /newsItem_s.xml.
 */
public final class NewsItem extends Entity {

	private String date = "";
	private String title = "";
	private String text = "";
	private String url = "";

	/**
	 * Reads an item element, from its start tag to its end tag; unknown children are skipped.
	 */
	public final void parse(final XmlReader reader) throws IOException, ParseException {
		reader.nextTag();
		while (reader.getEventType() != XmlPullParser.END_TAG) {
			String name = reader.getName();
			if ("date".equals(name)) {
				date = reader.nextText();
			} else if ("title".equals(name)) {
				title = reader.nextText();
			} else if ("text".equals(name)) {
				text = reader.nextText();
			} else if ("url".equals(name)) {
				url = reader.nextText();
			} else {
				reader.skipSubTree();
			}
			reader.nextTag();
		}
	}

	protected final Object getProperty(final String name) {
		if ("date".equals(name)) {
			return date;
		}
		if ("title".equals(name)) {
			return title;
		}
		if ("text".equals(name)) {
			return text;
		}
		if ("url".equals(name)) {
			return url;
		}
		return null;
	}
}
