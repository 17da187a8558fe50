/*
 * Label that shows its text as a flow of word labels, rebuilt lazily. setText and the styled
 * attribute only mark it dirty, and getPreferredSize rebuilds the children before measuring. Plain
 * text is split on spaces by wrapText. Styled text is parsed as XML by a handler, which can add
 * wrapped text through addWrappedText. Painting skips children outside the clip.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Graphics;

import org.kalmeo.kuix.core.Kuix;

public final class TextAreaWidget extends Label {

	
	/**
	 * Set by setText and setAttribute, and cleared when getPreferredSize rebuilds the children.
	 */
	private boolean dirty;
	private boolean styled = false;
	private Spacing cachedGap;

	public TextAreaWidget() {
		this("textarea");
	}

	private TextAreaWidget(final String element) {
		super(element);
	}

	/*
	 * Set specific attribute "styled" indicating if text have special tags
	 */
	public final boolean setAttribute(final String name, final String value) {
		if ("styled".equals(name)) {
			// Takes effect at the next getPreferredSize, through the dirty flag.
			styled = BooleanUtil.parseBool(value);
			dirty = true;
			return true;
		}

		return super.setAttribute(name, value);
	}

	public final Label setText(final String text) {
		super.setText(text);
		this.dirty = true;
		return this;
	}

	public final Layout getLayout() {
		return textLayout;
	}

	public final Dimension getPreferredSize(final int width) {
		if (dirty) {
			this.dirty = false;
			// Old children are removed first, so a rebuild never duplicates labels; null or empty
			// text leaves none.
			removeAllChildren();
			if (text != null && text.length() != 0) {
				if (!styled) {
					wrapText(text, 0);
				} else {
					// Wrapping in one root element lets the parser accept bare text or several
					// top-level tags. Parse errors are only printed, and whatever children were
					// built stay.
					String contents = "<t>".concat(text).concat("</t>");
					try {
						ByteArrayInputStream input = new ByteArrayInputStream(contents.getBytes("UTF-8"));
						XmlParser.parse(input, "UTF-8", new TextParseHandler(this));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		return super.getPreferredSize(width);
	}

	private static final Layout textLayout = new FlowLayout(Alignment.BOTTOM);

	/**
	 * Word gap is one space wide; the cache is dropped whenever the cached styles are cleared.
	 */
	public final Spacing getSpacing() {
		if (cachedGap == null) {
			// A gap one space wide makes the flow layout separate word labels the way spaces
			// would.
			cachedGap = new Spacing(getFont().charWidth(' '), 0);
		}

		return cachedGap;
	}

	protected final void notifyFocusChange(final Widget widget, final boolean lost) {
	}

	protected final void paintForeground(final Graphics g) {
		final int clipTop = g.getClipY();
		final int clipBottom = clipTop + g.getClipHeight();

		Widget child = getChild();
		while (child != null) {
			int childY = child.getY();
			// A child is painted when any part overlaps the clip; for a clip from 100 to 200, a
			// child at y 90 with height 15 ends at 105 and is painted.
			if (childY + child.getHeight() >= clipTop && childY < clipBottom) {
				child.paint(g);
			}
			child = child.nextSibling;
		}
	}

	public final void clearCachedStyles(final boolean propagate) {
		cachedGap = null;
		super.clearCachedStyles(propagate);
	}

	private void wrapText(String text, int fontStyle) {
		int offset = 0;
		int lineWidth = 0;
		int start = offset;
		while (true) {
			String word;
			// Splits on single spaces; two spaces in a row yield an empty word, which is skipped.
			offset = text.indexOf(' ', start);
			if (offset == -1) {
				word = text.substring(start);
			} else {
				word = text.substring(start, offset);
			}
			start = offset + 1;

			if (word.length() != 0) {
				lineWidth = 0;
				int lineStart = 0;
				// usable line width: canvas width less an eighth of it
				int maxWidth = Kuix.getCanvas().getWidth() - Kuix.getCanvas().getWidth() / 8;
				// A word too wide for a line is cut into pieces. Character widths are summed, and
				// when the sum reaches maxWidth - 10 the piece up to but not including this
				// character becomes a label; this character starts the next piece.
				for (int index = 0; index < word.length(); index++) {
					if ((lineWidth += getFont().charWidth(word.charAt(index))) >= maxWidth - 10) {
						TextLabel line = new TextLabel();
						line.setText(word.substring(lineStart, index));
						if (fontStyle != 0) {
							line.setFontStyle(fontStyle);
						}
						addChild(line);
						lineWidth = 0;
						lineStart = index;
					}
					// At the last character, the rest from lineStart through it becomes the final
					// label.
					if (index + 1 == word.length()) {
						TextLabel line = new TextLabel();
						line.setText(word.substring(lineStart, index + 1));
						if (fontStyle != 0) {
							line.setFontStyle(fontStyle);
						}
						addChild(line);
						lineWidth = 0;
						lineStart = index;
					}
				}
			}

			// No further space means the last word has been handled.
			if (offset == -1) {
				break;
			}
		}
	}

	// lets the styled text handler add wrapped plain text
	static void addWrappedText(TextAreaWidget widget, String text, int fontStyle) {
		widget.wrapText(text, fontStyle);
	}
}
