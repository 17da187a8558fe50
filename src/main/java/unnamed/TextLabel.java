/*
 * Draws a single line of text with no layout or children, sizes itself from font metrics and
 * places the text by its alignment. When the text is wider than the space inside the insets,
 * updateLayout builds a TextSlideAction over the overflow range and posts it to Animator, either
 * at once or only on focus, depending on the focusslideonly attribute. Focus changes restart or
 * stop the slide, and the static helpers expose slideDirection.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextLabel extends Label {
    protected int innerHeight;
    protected int textX;
    protected int textY;
    private boolean focusSlideOnly = true;
    private int originalTextX;
    private int slideDirection = 1;
    private Action slideEffect;

    public TextLabel() {
        this("text");
    }

    public TextLabel(String tagName) {
        super(tagName);
    }

    public boolean setAttribute(String name, String value) {
        if ("focusslideonly".equals(name)) {
            this.focusSlideOnly = BooleanUtil.parseBool(value);
            return true;
        }
        return super.setAttribute(name, value);
    }

    public final Layout getLayout() {
        return null;
    }

    /**
     * Grows the inherited size by however much the text width and font height exceed the minimum
     * size. Example: a minimum width of 10 and a text width of 40 add 30. Null text is measured as
     * one space.
     */
    public final Dimension getPreferredSize(int width) {
        Dimension result;
        if (this.needsMeasure(width)) {
            Dimension bounds = super.getPreferredSize(width);
            String text = this.getDisplayText();
            Font font;
            if ((font = this.getFont()) != null) {
                Dimension minSize = this.getMinSize();
                bounds.width += Math.max(minSize.width, text != null ? font.stringWidth(text) : font.charWidth(' ')) - minSize.width;
                bounds.height += Math.max(minSize.height, font.getHeight()) - minSize.height;
            }
            result = bounds;
        } else {
            result = this.getCachedPreferredSize();
        }
        return result;
    }

    public final Widget addChild(Widget child) {
        return null;
    }

    /**
     * Any earlier slide is removed first, so repeated layouts do not stack animations. Example:
     * view width 100, text width 140, left inset 2 and textX 2 give an overflow of 40 and a slide
     * range of -38 to 2.
     */
    protected void updateLayout() {
        Insets insets = this.getInsets();
        this.innerHeight = this.getHeight() - insets.top - insets.bottom;
        this.textX = insets.left;
        this.textY = insets.top;
        String text;
        if ((text = this.getText()) != null) {
            Font font = this.getFont();
            Alignment al = this.getAlignment();
            int width = font.stringWidth(text);
            int viewWidth = this.getWidth() - insets.left - insets.right;
            if (al != null) {
                this.textX += al.hAlign(viewWidth, width);
                this.textY += al.vAlign(this.innerHeight, font.getHeight());
            }
            this.originalTextX = this.textX;
            if (this.slideEffect != null) {
                Animator.instance.remove(this.slideEffect);
                this.slideEffect = null;
            }
            if (width > viewWidth) {
                int overflow = width - viewWidth;
                int min = Math.min(this.textX, -overflow + insets.left);
                this.slideDirection = 1;
                this.slideEffect = new TextSlideAction(this, min, min + overflow);
                if (!this.focusSlideOnly || this.isFocused()) {
                    Animator.instance.post(this.slideEffect);
                }
            }
        }
        this.finishLayout();
    }

    public void render(Graphics g) {
        this.paintBackground(g);
    }

    /**
     * MIDP Graphics treats anchor 0 as TOP|LEFT, so textX and textY are the top-left corner of the
     * text. A missing text color falls back to black.
     */
    protected void paintForeground(Graphics g) {
        String text;
        if ((text = this.getText()) != null) {
            Color fg = this.getTextColor();
            if (fg != null) {
                g.setColor(fg.getRgb());
            } else {
                g.setColor(0);
            }
            g.setFont(this.getFont());
            g.drawString(text, this.textX, this.textY, 0);
        }
    }

    /**
     * Removing the action before posting it keeps it from being queued twice.
     */
    protected void onFocusGained(Widget oldNextFocusedWidget) {
        if (this.slideEffect != null) {
            Animator.instance.remove(this.slideEffect);
            Animator.instance.post(this.slideEffect);
        }
    }

    /**
     * Stops the slide and puts the text back at its aligned position, moving forward again.
     */
    protected void onFocusLost(Widget oldFocusedWidget) {
        if (this.slideEffect != null) {
            Animator.instance.remove(this.slideEffect);
            this.textX = this.originalTextX;
            this.slideDirection = 1;
        }
    }

    // Flips the slide direction; the value argument is not used.
    static int reverseSlideDirection(TextLabel label, int value) {
        return label.slideDirection = -label.slideDirection;
    }

    static int getSlideDirection(TextLabel label) {
        return label.slideDirection;
    }
}
