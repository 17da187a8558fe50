package unnamed;

import javax.microedition.lcdui.Font;

/**
 * A widget showing a text ("text" attribute) in the font of its style ("font-style", "font-size",
 * inherited). It takes no focus unless a subclass says so.
 */
public abstract class Label extends FocusableWidget {

	protected String text;
	private int fontStyle;

	public Label(String tagName) {
		super(tagName);
		focusable = false;
	}

	public boolean setAttribute(String name, String value) {
		if ("text".equals(name)) {
			setText(value);
			return true;
		}
		return super.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		if ("text".equals(name)) {
			return text;
		}
		return super.getAttribute(name);
	}

	/**
	 * The text as painted: a password field's shows masked (getAttribute("text") gives the value).
	 */
	public final String getText() {
		return getDisplayText();
	}

	public Label setText(String text) {
		this.text = text;
		invalidate();
		return this;
	}

	/**
	 * The text as shown.
	 */
	public String getDisplayText() {
		return text;
	}

	/**
	 * Adds a font style (bold, italic, underlined) to the one of the style sheet.
	 */
	public final void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
		invalidate();
	}

	public final Font getFont() {
		Object style = lookup("font-style", true);
		Object size = lookup("font-size", true);
		return Font.getFont(Font.FACE_SYSTEM, (style != null ? ((Integer) style).intValue() : Font.STYLE_PLAIN) | fontStyle, size != null ? ((Integer) size).intValue() : Font.SIZE_MEDIUM);
	}
}
