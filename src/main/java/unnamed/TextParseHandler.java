package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Builds a styled text area: texts are wrapped in the font style of the enclosing b, i and u
 * elements; a is a hyperlink button (its action goUrl(href)), img a picture, br, p and div break
 * the line.
 */
public final class TextParseHandler {

	private final TextAreaWidget widget;
	private int bold;
	private int italic;
	private int underlined;
	private ButtonWidget link;

	public TextParseHandler(TextAreaWidget widget) {
		this.widget = widget;
	}

	public final void startElement(String name, Hashtable attributes) {
		if ("b".equals(name)) {
			bold++;
		} else if ("i".equals(name)) {
			italic++;
		} else if ("u".equals(name)) {
			underlined++;
		} else if ("a".equals(name)) {
			link = new ButtonWidget("hyperlink");
			link.setCommand("goUrl(" + attributes.get("href") + ")");
			widget.addChild(link);
		} else if ("img".equals(name)) {
			ImageWidget image = new ImageWidget();
			image.setImage((String) attributes.get("src"));
			widget.addChild(image);
		} else if ("br".equals(name) || "p".equals(name) || "div".equals(name)) {
			widget.addChild(new Widget("break"));
		}
	}

	public final void characters(String text) {
		if (link != null) {
			link.addChild(new TextLabel().setText(text.trim()));
		} else {
			TextAreaWidget.addWrappedText(widget, text, (bold > 0 ? Font.STYLE_BOLD : 0) | (italic > 0 ? Font.STYLE_ITALIC : 0) | (underlined > 0 ? Font.STYLE_UNDERLINED : 0));
		}
	}

	public final void endElement(String name) {
		if ("b".equals(name)) {
			bold--;
		} else if ("i".equals(name)) {
			italic--;
		} else if ("u".equals(name)) {
			underlined--;
		} else if ("a".equals(name)) {
			link = null;
		} else if ("p".equals(name) || "div".equals(name)) {
			widget.addChild(new Widget("break"));
		}
	}
}
