package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;

/**
 * One achievement, an item of /achievements_s.xml. Sort fields: 0 name, 1 rank points (highest
 * first), 2 earned first.
 */
public final class Achievement extends Entity {

	private String name = "";
	private String description = "";
	private int rp;
	private boolean earned;
	private boolean secret;

	/**
	 * Reads an achievement element, from its start tag to its end tag; unknown children are
	 * skipped.
	 */
	public final void parse(final XmlReader jsonReader) throws IOException, ParseException {
		jsonReader.nextTag();
		while (jsonReader.getEventType() != XmlPullParser.END_TAG) {
			String field = jsonReader.getName();
			if ("name".equals(field)) {
				name = jsonReader.nextText();
			} else if ("description".equals(field)) {
				description = jsonReader.nextText();
			} else if ("rp".equals(field)) {
				rp = Integer.parseInt(jsonReader.nextText());
			} else if ("earned".equals(field)) {
				earned = BooleanUtil.parseBool(jsonReader.nextText());
			} else if ("secret".equals(field)) {
				secret = BooleanUtil.parseBool(jsonReader.nextText());
			} else {
				jsonReader.skipSubTree();
			}
			jsonReader.nextTag();
		}
	}

	public final boolean isEarned() {
		return earned;
	}

	public final boolean isSecret() {
		return secret;
	}

	protected final Object getProperty(final String property) {
		if ("name".equals(property)) {
			return name;
		}
		if ("description".equals(property)) {
			return description;
		}
		if ("rp".equals(property)) {
			return String.valueOf(rp);
		}
		if ("earned".equals(property)) {
			return BooleanUtil.toText(earned);
		}
		return null;
	}

	public final int compareByField(final Sortable other, final int field) {
		Achievement achievement = (Achievement) other;
		switch (field) {
			case 0:
				return name.compareTo(achievement.name);
			case 1:
				return achievement.rp - rp;
			case 2:
				return (achievement.earned ? 1 : 0) - (earned ? 1 : 0);
			default:
				return 0;
		}
	}
}
