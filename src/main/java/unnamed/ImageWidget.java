/*
 * Keeps one image and sizes and paints the widget around it. The image comes either from a "src"
 * string run through the Kuix converter or as an Image object bound under "image", and each
 * setImage call invalidates the widget. getPreferredSize grows the base size by as much as the
 * image exceeds the minimum size, and paintForeground draws the image inside the insets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows an image ("src": an image definition of the converter), placed by the alignment.
 */
public class ImageWidget extends Widget {

	private Image image;

	public ImageWidget() {
		super("picture");
	}

	public boolean setAttribute(String name, String value) {
		if ("src".equals(name)) {
			setImage(value);
			return true;
		}
		return super.setAttribute(name, value);
	}

	/**
	 * Sets the image object bound as "image".
	 */
	public boolean setAttribute(String name, Object value) {
		if ("image".equals(name)) {
			setImage((Image) value);
			return true;
		}
		return super.setAttribute(name, value);
	}

	public boolean hasAttribute(String name) {
		return "image".equals(name) || super.hasAttribute(name);
	}

	public final void setImage(String source) {
		// A null source clears the image instead of converting.
		setImage(source != null ? org.kalmeo.kuix.core.Kuix.getConverter().convertImage(source) : null);
	}

	public final void setImage(Image image) {
		this.image = image;
		invalidate();
	}

	public Dimension getPreferredSize(int width) {
		if (needsMeasure(width)) {
			Dimension size = super.getPreferredSize(width);
			if (image != null) {
				Dimension minSize = getMinSize();
				// Only the part of the image beyond the minimum size is added, so a 40 wide image
				// with a 16 wide minimum adds 24, and one narrower than the minimum adds nothing.
				size.width += Math.max(0, image.getWidth() - minSize.width);
				size.height += Math.max(0, image.getHeight() - minSize.height);
			}
			return size;
		}
		// When needsMeasure says no new measure is due, the size from the last measure is reused.
		return getCachedPreferredSize();
	}

	public Layout getLayout() {
		// No layout, since the widget places no children.
		return null;
	}

	protected void paintForeground(Graphics g) {
		if (image != null) {
			Insets insets = getInsets();
			// Without an alignment the image is centred in the area left inside the insets.
			Alignment align = getAlignment() != null ? getAlignment() : Alignment.CENTER;
			int innerWidth = getWidth() - insets.left - insets.right;
			int innerHeight = getHeight() - insets.top - insets.bottom;
			g.drawImage(image, insets.left + align.hAlign(innerWidth, image.getWidth()), insets.top + align.vAlign(innerHeight, image.getHeight()), Graphics.TOP | Graphics.LEFT);
		}
	}
}
