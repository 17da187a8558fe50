/*
 * Holds a fixed title and text and returns them as the properties "title" and "text"; any other
 * name gives null.
 */
package unnamed;

/**
 * A titled text: the properties "title" and "text".
 */
public final class TextMessage extends Entity {

	private final String title;
	private final String text;

	public TextMessage(String title, String text) {
		this.title = title;
		this.text = text;
	}

	protected final Object getProperty(String name) {
		if ("title".equals(name)) {
			return title;
		}
		if ("text".equals(name)) {
			return text;
		}
		return null;
	}
}
