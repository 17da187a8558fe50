/*
 * Stand-in for the converter of the outside UI library (its class KuixConverter), written from
 * this project's callers: it makes the widget of an XML tag and turns style sheet values into the
 * project's style types. The application's converter (AppConverter) extends it.
 */
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Alignment;
import unnamed.ButtonWidget;
import unnamed.StaticLayoutData;
import unnamed.CheckBox;
import unnamed.Color;
import unnamed.Screen;
import unnamed.ImageWidget;
import unnamed.InputField;
import unnamed.Insets;
import unnamed.ItemListWidget;
import unnamed.ListCell;
import unnamed.MenuItem;
import unnamed.PopupBox;
import unnamed.RadioGroup;
import unnamed.RadioOption;
import unnamed.Spacing;
import unnamed.ScrollPane;
import unnamed.TextAreaWidget;
import unnamed.TextLabel;
import unnamed.StaticLayout;
import unnamed.Widget;
import unnamed.Gauge;

public abstract class KuixConverter {

	private static final String[] keyNames = { "up", "down", "left", "right", "fire", "softleft", "softright", "delete", "back" };
	private static final String[] alignNames = { "top-left", "top", "top-right", "left", "center", "right", "bottom-left", "bottom", "bottom-right", "fill", "fill-top", "fill-left", "fill-center", "fill-right", "fill-bottom" };
	private static final Alignment[] alignments = { Alignment.TOP_LEFT, Alignment.TOP, Alignment.TOP_RIGHT, Alignment.LEFT, Alignment.CENTER, Alignment.RIGHT, Alignment.BOTTOM_LEFT, Alignment.BOTTOM, Alignment.BOTTOM_RIGHT, Alignment.FILL, Alignment.TOP_FILL, Alignment.LEFT_FILL, Alignment.CENTER_FILL, Alignment.RIGHT_FILL, Alignment.BOTTOM_FILL };
	private static final String[] transforms = { "none", "rot90", "rot180", "rot270", "mirror", "mirror_rot90", "mirror_rot180", "mirror_rot270" };
	private static final int[] transformValues = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

	/**
	 * The widget of a tag; null when the tag is unknown.
	 */
	public Widget convertWidgetTag(String tag) {
		if ("container".equals(tag)) {
			return new Widget(tag);
		}
		if ("button".equals(tag) || "hyperlink".equals(tag)) {
			return new ButtonWidget(tag);
		}
		if ("text".equals(tag)) {
			return new TextLabel();
		}
		if ("textarea".equals(tag)) {
			return new TextAreaWidget();
		}
		if ("textfield".equals(tag)) {
			return new InputField();
		}
		if ("picture".equals(tag)) {
			return new ImageWidget();
		}
		if ("checkbox".equals(tag)) {
			return new CheckBox();
		}
		if ("radiogroup".equals(tag)) {
			return new RadioGroup();
		}
		if ("radiobutton".equals(tag)) {
			return new RadioOption();
		}
		if ("list".equals(tag)) {
			return new ItemListWidget();
		}
		if ("listitem".equals(tag)) {
			return new ListCell();
		}
		if ("menuitem".equals(tag)) {
			return new MenuItem();
		}
		if ("screen".equals(tag)) {
			return new Screen();
		}
		if ("popupbox".equals(tag)) {
			return new PopupBox();
		}
		if ("scrollpane".equals(tag)) {
			return new ScrollPane();
		}
		if ("gauge".equals(tag)) {
			return new Gauge();
		}
		return null;
	}

	/**
	 * A font size name: small, medium or large.
	 */
	protected Integer convertFontSize(String name) {
		if ("small".equals(name)) {
			return new Integer(Font.SIZE_SMALL);
		}
		if ("large".equals(name)) {
			return new Integer(Font.SIZE_LARGE);
		}
		return new Integer(Font.SIZE_MEDIUM);
	}

	/**
	 * The integers of a list; null when there are fewer than count or one is not a number.
	 */
	public abstract int[] convertIntArray(String value, int count, String separator);

	/**
	 * The image of a definition (a resource path).
	 */
	public abstract Image convertImage(String definition);

	/**
	 * The Sprite transform of a name (none, rot90 ... mirror_rot270).
	 */
	public int convertTransform(String name) {
		for (int i = 0; i < transforms.length; i++) {
			if (transforms[i].equals(name.trim())) {
				return transformValues[i];
			}
		}
		return Sprite.TRANS_NONE;
	}

	/**
	 * The key bits of key names joined by "|": up 1, down 2, left 4, right 8, fire 16, softleft 32,
	 * softright 64, delete 128, back 256, then 0..9 from 1024 on.
	 */
	public static int convertKeys(String names) {
		int keys = 0;
		String[] parts = Kuix.split(names, '|');
		for (int i = 0; i < parts.length; i++) {
			for (int k = 0; k < keyNames.length; k++) {
				if (keyNames[k].equals(parts[i])) {
					keys |= 1 << k;
				}
			}
			if (parts[i].length() == 1 && Character.isDigit(parts[i].charAt(0))) {
				keys |= 1024 << (parts[i].charAt(0) - '0');
			}
		}
		return keys;
	}

	private static Alignment alignment(String name) {
		for (int i = 0; i < alignNames.length; i++) {
			if (alignNames[i].equals(name.trim())) {
				return alignments[i];
			}
		}
		return null;
	}

	private static String arguments(String value, String function) {
		return value.startsWith(function + "(") && value.endsWith(")") ? value.substring(function.length() + 1, value.length() - 1) : null;
	}

	/**
	 * The value of a style property.
	 */
	public Object convertStyleProperty(String property, String value) {
		value = value.trim();
		if (property.endsWith("color") && !"none".equals(value)) {
			return new Color(Integer.parseInt(value.substring(value.startsWith("#") ? 1 : 0), 16));
		}
		if ("margin".equals(property) || "border".equals(property) || "padding".equals(property)) {
			int[] v = convertIntArray(value, 1, " ");
			if (v.length < 4) {
				v = new int[] { v[0], v[v.length > 1 ? 1 : 0], v[0], v[v.length > 1 ? 1 : 0] };
			}
			return new Insets(v[0], v[1], v[2], v[3]);
		}
		if ("min-size".equals(property)) {
			return convertIntArray(value, 2, " ");
		}
		if ("gap".equals(property)) {
			int[] v = convertIntArray(value, 1, " ");
			return new Spacing(v[0], v[v.length > 1 ? 1 : 0]);
		}
		if ("font-style".equals(property)) {
			return new Integer((value.indexOf("bold") >= 0 ? Font.STYLE_BOLD : 0) | (value.indexOf("italic") >= 0 ? Font.STYLE_ITALIC : 0) | (value.indexOf("underlined") >= 0 ? Font.STYLE_UNDERLINED : 0));
		}
		if ("font-size".equals(property)) {
			return convertFontSize(value);
		}
		if (property.endsWith("align")) {
			return alignment(value);
		}
		if ("layout".equals(property) && "staticlayout".equals(value)) {
			return StaticLayout.LAYOUT;
		}
		if ("layout-data".equals(property)) {
			String args = arguments(value, "sld");
			if (args != null) {
				// A position in pixels: sld(x,y)
				String[] parts = Kuix.split(args, ',');
				StaticLayoutData position = new StaticLayoutData(null);
				position.x = Integer.parseInt(parts[0]);
				position.y = Integer.parseInt(parts[1]);
				return position;
			}
		}
		return value;
	}
}
