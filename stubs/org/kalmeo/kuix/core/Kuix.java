/*
 * Stand-in for the toolkit facade of the outside UI library (its class Kuix), written
 * from this project's callers: messages, the style sheet, screens and popups loaded from XML,
 * alerts, actions and the frame handler. Called members only.
 */
package org.kalmeo.kuix.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import unnamed.Animator;
import unnamed.Screen;
import unnamed.FrameHandler;
import unnamed.Entity;
import unnamed.ImageWidget;
import unnamed.Label;
import unnamed.MenuItem;
import unnamed.PopupBox;
import unnamed.ScrollPane;
import unnamed.TextLabel;
import unnamed.Widget;

public final class Kuix {

	/**
	 * Whether the first item of a popup is on the left soft key.
	 */
	public static boolean firstItemOnLeft = true;

	static KuixCanvas canvas;
	static KuixConverter converter;
	private static final FrameHandler frames = new FrameHandler();
	private static Hashtable messages = new Hashtable();
	private static final Hashtable styles = new Hashtable();

	private Kuix() {
	}

	public static FrameHandler getFrameHandler() {
		return frames;
	}

	public static KuixCanvas getCanvas() {
		return canvas;
	}

	public static KuixConverter getConverter() {
		return converter;
	}

	/**
	 * Loads the messages of a locale from a UTF-8 properties file ("key=value" lines, "#"
	 * comments, "\n" escapes); they replace the loaded ones.
	 */
	public static void loadMessages(String path, String locale) {
		Hashtable table = new Hashtable();
		try {
			InputStream in = Kuix.class.getResourceAsStream(path);
			if (in != null) {
				String[] lines = split(read(in), '\n');
				for (int i = 0; i < lines.length; i++) {
					int eq = lines[i].indexOf('=');
					if (lines[i].length() > 0 && lines[i].charAt(0) != '#' && eq > 0) {
						table.put(lines[i].substring(0, eq).trim(), unescape(lines[i].substring(eq + 1).trim()));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		messages = table;
	}

	private static String unescape(String value) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < value.length()) {
				c = value.charAt(++i);
				c = c == 'n' ? '\n' : c == 't' ? '\t' : c;
			}
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * The message of a key; the key itself when there is none.
	 */
	public static String getMessage(String key) {
		String message = (String) messages.get(key);
		return message != null ? message : key;
	}

	/**
	 * The message of a key with its "{0}", "{1}" ... placeholders replaced by the arguments.
	 */
	public static String getMessage(String key, Object[] args) {
		String message = getMessage(key);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String mark = "{" + i + "}";
				int at;
				while ((at = message.indexOf(mark)) >= 0) {
					message = message.substring(0, at) + args[i] + message.substring(at + mark.length());
				}
			}
		}
		return message;
	}

	/**
	 * Replaces each "%KEY%" or "%KEY(a,b)%" of a pattern by its message.
	 */
	public static String localize(String pattern) {
		if (pattern == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		int from = 0;
		int start;
		int end;
		while ((start = pattern.indexOf('%', from)) >= 0 && (end = pattern.indexOf('%', start + 1)) > start) {
			buffer.append(pattern.substring(from, start));
			String key = pattern.substring(start + 1, end);
			int open = key.indexOf('(');
			if (!isKey(open > 0 ? key.substring(0, open) : key)) {
				// Not a key (a percentage in data, say): the '%' stays as text.
				buffer.append('%');
				from = start + 1;
				continue;
			}
			if (open > 0 && key.endsWith(")")) {
				Object[] args = split(key.substring(open + 1, key.length() - 1), ',');
				buffer.append(getMessage(key.substring(0, open), args));
			} else if (key.length() == 0) {
				buffer.append('%');
			} else {
				buffer.append(getMessage(key));
			}
			from = end + 1;
		}
		return buffer.append(pattern.substring(from)).toString();
	}

	private static boolean isKey(String key) {
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			if (!(c == '_' || c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z')) {
				return false;
			}
		}
		return true;
	}

	public static String[] split(String text, char separator) {
		java.util.Vector parts = new java.util.Vector();
		int from = 0;
		for (int at; (at = text.indexOf(separator, from)) >= 0; from = at + 1) {
			parts.addElement(text.substring(from, at).trim());
		}
		parts.addElement(text.substring(from).trim());
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	private static String read(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), "UTF-8");
	}

	// ----------------------------------------------------------------
	// Style sheet
	// ----------------------------------------------------------------

	/**
	 * Loads a style sheet: "selector, selector { property: value; ... }" rules, where a selector is
	 * a tag, ".class", "tag.class" or "#id", each with an optional ":state" (hover, disabled,
	 * selected). Values are converted by the converter.
	 */
	public static void loadCss(String path) {
		try {
			String css = read(Kuix.class.getResourceAsStream(path));
			int comment;
			while ((comment = css.indexOf("/*")) >= 0) {
				css = css.substring(0, comment) + css.substring(css.indexOf("*/", comment) + 2);
			}
			int open;
			while ((open = css.indexOf('{')) >= 0) {
				int close = css.indexOf('}', open);
				Hashtable rule = parseStyle(css.substring(open + 1, close));
				String[] selectors = split(css.substring(0, open), ',');
				for (int i = 0; i < selectors.length; i++) {
					Hashtable old = (Hashtable) styles.get(selectors[i]);
					if (old != null) {
						for (java.util.Enumeration e = rule.keys(); e.hasMoreElements();) {
							Object key = e.nextElement();
							old.put(key, rule.get(key));
						}
					} else {
						styles.put(selectors[i], rule);
					}
				}
				css = css.substring(close + 1);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Bad style sheet " + path + ": " + e);
		}
	}

	/**
	 * The converted values of "property: value; ..." declarations.
	 */
	public static Hashtable parseStyle(String declarations) {
		Hashtable style = new Hashtable();
		String[] parts = split(declarations, ';');
		for (int i = 0; i < parts.length; i++) {
			int colon = parts[i].indexOf(':');
			if (colon > 0) {
				String property = parts[i].substring(0, colon).trim();
				Object value = converter.convertStyleProperty(property, parts[i].substring(colon + 1).trim());
				if (value != null) {
					style.put(property, value);
				}
			}
		}
		return style;
	}

	/**
	 * The value a selector of the style sheet gives a property, or null.
	 */
	public static Object styleOf(String selector, String property) {
		Hashtable rule = (Hashtable) styles.get(selector);
		return rule != null ? rule.get(property) : null;
	}

	// ----------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------

	/**
	 * Loads a screen.
	 */
	public static Screen loadScreen(String path, Entity provider) {
		return (Screen) load(path, provider);
	}

	/**
	 * Loads a widget.
	 */
	public static Widget loadWidget(String path, Entity provider) {
		return load(path, provider);
	}

	public static Widget loadWidget(InputStream xml, Entity provider) {
		synchronized (Animator.instance) {
			return load(xml, provider);
		}
	}

	/**
	 * Loads a popup box (the root of the XML) and shows it.
	 */
	public static PopupBox showPopupBox(String path, Entity provider) {
		synchronized (Animator.instance) {
			PopupBox popup = (PopupBox) load(path, provider);
			canvas.getDesktop().addWidget(popup);
			return popup;
		}
	}

	private static Widget load(String path, Entity provider) {
		synchronized (Animator.instance) {
			InputStream in = Kuix.class.getResourceAsStream(path);
			if (in == null) {
				throw new IllegalArgumentException("No resource " + path);
			}
			return load(in, provider);
		}
	}

	/**
	 * Builds the widget tree of an XML document. An element is a widget of its tag (or the
	 * parent's internal child of that tag); its attributes and "_name" child elements set
	 * attributes (XML content as it is, such as a list's renderer); a text sets the text of a label, the source of a picture, or else becomes a text
	 * child. Values are localized ("%KEY%"), filled from the provider once ("${name|default}") or
	 * bound to it ("@{name|default}").
	 */
	private static Widget load(InputStream in, Entity provider) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, "UTF-8");
			parser.nextTag();
			Widget widget = create(parser.getName());
			element(parser, widget, provider);
			if (provider != null) {
				provider.attach(widget);
			}
			return widget;
		} catch (IOException e) {
			throw new IllegalArgumentException(e.toString());
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	private static Widget create(String tag) {
		Widget widget = converter.convertWidgetTag(tag);
		if (widget == null) {
			throw new IllegalArgumentException("Unknown tag " + tag);
		}
		return widget;
	}

	private static void element(KXmlParser parser, Widget widget, Entity provider) throws IOException, org.xmlpull.v1.XmlPullParserException {
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			attribute(widget, parser.getAttributeName(i), parser.getAttributeValue(i), provider);
		}
		for (int event = parser.next(); event != XmlPullParser.END_TAG && event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (name.startsWith("_")) {
					StringBuffer inner = new StringBuffer();
					inner(parser, inner);
					String value = inner.toString().trim();
					if (value.indexOf('<') < 0) {
						attribute(widget, name.substring(1), value, provider);
					} else if (!widget.setAttribute(name.substring(1), value)) {
						throw new IllegalArgumentException("Unknown attribute " + name);
					}
				} else {
					Widget child = widget.findChild(name);
					if (child == null) {
						widget.addChild(child = create(name));
					}
					element(parser, child, provider);
				}
			} else if (event == XmlPullParser.TEXT && parser.getText().trim().length() > 0) {
				String text = join(split(parser.getText().trim(), '\n'));
				if (widget instanceof Label) {
					attribute(widget, "text", text, provider);
				} else if (widget instanceof ImageWidget) {
					attribute(widget, "src", text, provider);
				} else {
					TextLabel label = new TextLabel();
					widget.addChild(label);
					attribute(label, "text", text, provider);
				}
			}
		}
	}

	private static String join(String[] lines) {
		StringBuffer text = new StringBuffer(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			text.append(' ').append(lines[i]);
		}
		return text.toString();
	}

	/**
	 * Writes the content of the current element back as XML.
	 */
	private static void inner(KXmlParser parser, StringBuffer out) throws IOException, org.xmlpull.v1.XmlPullParserException {
		for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				out.append('<').append(parser.getName());
				for (int i = 0; i < parser.getAttributeCount(); i++) {
					out.append(' ').append(parser.getAttributeName(i)).append("=\"").append(escape(parser.getAttributeValue(i))).append('"');
				}
				out.append('>');
				inner(parser, out);
				out.append("</").append(parser.getName()).append('>');
			} else if (event == XmlPullParser.TEXT) {
				out.append(escape(parser.getText()));
			}
		}
	}

	private static String escape(String text) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			out.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : c == '"' ? "&quot;" : String.valueOf(c));
		}
		return out.toString();
	}

	private static void attribute(Widget widget, String name, String value, Entity provider) {
		int start;
		while ((start = value.indexOf("${")) >= 0) {
			int end = value.indexOf('}', start);
			String[] key = split(value.substring(start + 2, end), '|');
			String resolved = provider != null ? provider.resolve(key[0]) : null;
			value = value.substring(0, start) + (resolved != null ? resolved : key.length > 1 ? key[1] : "") + value.substring(end + 1);
		}
		if (value.indexOf("@{") >= 0) {
			Vector names = new Vector();
			for (int end = 0; (start = value.indexOf("@{", end)) >= 0;) {
				end = value.indexOf('}', start);
				names.addElement(split(value.substring(start + 2, end), '|')[0]);
			}
			String[] properties = new String[names.size()];
			names.copyInto(properties);
			widget.addBinding(name, properties, widget.hasAttribute(name) ? null : value);
		} else if (!widget.setAttribute(name, localize(value))) {
			throw new IllegalArgumentException("Unknown attribute " + name + " of " + widget.getTagName());
		}
	}

	// ----------------------------------------------------------------
	// Popups and alerts
	// ----------------------------------------------------------------

	public static PopupBox alert(String message, int options) {
		return alert(message, options, null, null);
	}

	/**
	 * Shows an alert: 2 info, 4 warning, 8 error, 16 question (its style class "alert" + type);
	 * buttons 64 OK, 128 cancel, 256 yes, 512 no (OK when none). The first button (OK or yes)
	 * sends the first action, the second (cancel or no) the second one; both close the alert.
	 */
	public static PopupBox alert(String message, int options, String firstAction, String secondAction) {
		String type = (options & 16) != 0 ? "question" : (options & 8) != 0 ? "error" : (options & 4) != 0 ? "warning" : (options & 2) != 0 ? "info" : "default";
		String first = (options & 256) != 0 ? "YES" : (options & 64) != 0 || (options & 640) == 0 ? "OK" : null;
		String second = (options & 512) != 0 ? "NO" : (options & 128) != 0 ? "CANCEL" : null;
		return showPopupBox("alert" + type, -1, message, first != null ? getMessage(first) : null, firstAction, second != null ? getMessage(second) : null, secondAction, null);
	}

	/**
	 * Shows an error alert with the text of a throwable (its class name without one).
	 */
	public static PopupBox alert(Throwable error) {
		return alert(error.getMessage() != null ? error.getMessage() : error.getClass().getName(), 72);
	}

	/**
	 * Shows a popup box: its style class, its timeout in ms (-1 for none), its content (a text or
	 * a widget), up to two soft-key items (label and action) and the action sent when it closes.
	 */
	public static PopupBox showPopupBox(String styleClass, int duration, Object content, Object firstLabel, String firstAction, Object secondLabel, String secondAction, String onClose) {
		synchronized (Animator.instance) {
			PopupBox popup = new PopupBox();
			if (styleClass != null) {
				popup.setAttribute("class", styleClass);
			}
			popup.setTimeout(duration);
			popup.setContent(content);
			if (firstLabel != null) {
				item(popup.getFirstMenuItem(), firstLabel, firstAction);
			}
			if (secondLabel != null) {
				item(popup.getSecondMenuItem(), secondLabel, secondAction);
			}
			if (onClose != null && onClose.length() > 0) {
				popup.setCommand(onClose);
			}
			canvas.getDesktop().addWidget(popup);
			return popup;
		}
	}

	private static void item(MenuItem item, Object label, String action) {
		item.addChild(label instanceof Widget ? (Widget) label : new TextLabel().setText(label.toString()));
		item.setCommand(action != null && action.length() > 0 ? action : null);
	}

	// ----------------------------------------------------------------
	// Actions
	// ----------------------------------------------------------------

	/**
	 * Reads an action "name(argument, ...)": an argument is "this" (the owner), "#id" (the widget
	 * of that id), "#id.name" or "this.name" (an attribute of that widget), or else a text.
	 */
	public static Object[] parseAction(String script, Widget owner) {
		int open = script.indexOf('(');
		String name = (open >= 0 ? script.substring(0, open) : script).trim();
		String[] texts = open >= 0 && script.lastIndexOf(')') > open + 1 ? split(script.substring(open + 1, script.lastIndexOf(')')), ',') : new String[0];
		Widget root = owner;
		while (root != null && root.parent != null) {
			root = root.parent;
		}
		Object[] args = new Object[texts.length];
		for (int i = 0; i < texts.length; i++) {
			String text = texts[i];
			Widget target = null;
			if (text.equals("this") || text.startsWith("this.")) {
				target = owner;
				text = text.substring(4);
			} else if (text.startsWith("#") && root != null) {
				int dot = text.indexOf('.');
				target = root.findComponent(text.substring(1, dot > 0 ? dot : text.length()));
				text = dot > 0 ? text.substring(dot) : "";
			}
			if (target != null) {
				args[i] = text.startsWith(".") ? target.getAttribute(text.substring(1)) : target;
			} else {
				args[i] = text.length() > 1 && (text.charAt(0) == '\'' || text.charAt(0) == '"') ? text.substring(1, text.length() - 1) : text;
			}
		}
		return new Object[] { name, args };
	}

	/**
	 * Sends an action to the frames; "!exit" that no frame consumes ends the MIDlet.
	 */
	public static void sendAction(Object[] action) {
		if (!frames.processMessage(action[0], (Object[]) action[1]) && "!exit".equals(action[0])) {
			KuixMIDlet.getDefault().destroyImpl();
		}
	}

	/**
	 * The scroll pane holding a widget, or null.
	 */
	public static ScrollPane findScrollPane(Widget widget) {
		for (Widget parent = widget.parent; parent != null; parent = parent.parent) {
			if (parent instanceof ScrollPane) {
				return (ScrollPane) parent;
			}
		}
		return null;
	}
}
