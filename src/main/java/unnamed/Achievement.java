/*
 * Holds one achievement that parse reads from XML and then serves to display bindings through
 * getProperty and to sorting through compareByField. The reader must stand on the element's start
 * tag. Each known child overwrites its field, so a repeated child keeps its last value. A field
 * that never appears keeps its default: empty text, zero points, not earned, not secret.
 */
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
	public final void parse(final XmlReader reader) throws IOException, ParseException {
		// Moves to the first child's start tag; an element with no children lands on its own end
		// tag and the loop never runs.
		reader.nextTag();
		while (reader.getEventType() != XmlPullParser.END_TAG) {
			String field = reader.getName();
			if ("name".equals(field)) {
				name = reader.nextText();
			} else if ("description".equals(field)) {
				description = reader.nextText();
			} else if ("rp".equals(field)) {
				rp = Integer.parseInt(reader.nextText());
			} else if ("earned".equals(field)) {
				earned = BooleanUtil.parseBool(reader.nextText());
			} else if ("secret".equals(field)) {
				secret = BooleanUtil.parseBool(reader.nextText());
			} else {
				reader.skipSubTree();
			}
			// Steps to the next sibling's start tag or to the element's own end tag, which stops
			// the loop.
			reader.nextTag();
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
		// secret has no property, so it is read only through isSecret.
		return null;
	}

	public final int compareByField(final Sortable other, final int field) {
		Achievement achievement = (Achievement) other;
		switch (field) {
			case 0:
				return name.compareTo(achievement.name);
			case 1:
				// Higher points come first: this 30 and the other 10 give 10 - 30 = -20.
				return achievement.rp - rp;
			case 2:
				// Earned ones come first: this earned and the other not gives 0 - 1 = -1.
				return (achievement.earned ? 1 : 0) - (earned ? 1 : 0);
			default:
				return 0;
		}
	}
}
