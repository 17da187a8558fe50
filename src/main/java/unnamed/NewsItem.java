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
	public final void parse(final XmlReader jsonReader) throws IOException, ParseException {
		jsonReader.nextTag();
		while (jsonReader.getEventType() != XmlPullParser.END_TAG) {
			String name = jsonReader.getName();
			if ("date".equals(name)) {
				date = jsonReader.nextText();
			} else if ("title".equals(name)) {
				title = jsonReader.nextText();
			} else if ("text".equals(name)) {
				text = jsonReader.nextText();
			} else if ("url".equals(name)) {
				url = jsonReader.nextText();
			} else {
				jsonReader.skipSubTree();
			}
			jsonReader.nextTag();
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
