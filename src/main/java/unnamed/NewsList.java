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
	public final void parse(final XmlReader reader) throws IOException, ParseException {
		NewsItem item;
		reader.nextTag();
		while (reader.getEventType() != XmlPullParser.END_TAG) {
			if ("item".equals(reader.getName())) {
				item = new NewsItem();
				item.parse(reader);
				addItem("news", item);
			} else {
				reader.skipSubTree();
			}
			reader.nextTag();
		}
	}
}
