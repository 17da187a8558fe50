package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * The news of /news_s.xml, listed as "news".
 */
public final class NewsList extends Entity {

	/**
	 * Reads the children of the news element, from its start tag to its end tag; children other
	 * than "item" are skipped.
	 */
	public final void parse(final XmlReader jsonReader) throws IOException, ParseException {
		NewsItem item;
		jsonReader.nextTag();
		while (jsonReader.getEventType() != XmlPullParser.END_TAG) {
			if ("item".equals(jsonReader.getName())) {
				item = new NewsItem();
				item.parse(jsonReader);
				addItem("news", item);
			} else {
				jsonReader.skipSubTree();
			}
			jsonReader.nextTag();
		}
	}
}
