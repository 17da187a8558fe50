/*
 * Draws a white "?" on a black rectangle in an off-screen image, sized to two small monospace
 * characters plus two pixels on each side. The image and its Graphics are kept in fields.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.nordetec.MainMidlet;

public final class UnknownGlyphImage
{
  private Font font;
  private Image image;
  private Graphics graphics;

  public UnknownGlyphImage()
  {
    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    MainMidlet.currentTimeMillis();
    // The extra 4 pixels give the 2-pixel inset used by drawString at (2, 2) on every side.
    this.image = Image.createImage(this.font.stringWidth("XX") + 4, this.font.getHeight() + 4);
    this.graphics = this.image.getGraphics();
    this.graphics.setColor(0);
    this.graphics.fillRect(0, 0, this.image.getWidth(), this.image.getHeight());
    // 16777215 is 0xFFFFFF, white, drawn over the black fill.
    this.graphics.setColor(16777215);
    this.graphics.setFont(this.font);
    this.graphics.drawString("?", 2, 2, Graphics.TOP | Graphics.LEFT);
  }
}
