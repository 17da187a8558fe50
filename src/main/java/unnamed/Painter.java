/*
 * Callback that draws on a Graphics area of the given width and height, plus an int argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Painter {

	public void paint(Graphics g, int w, int h, int i);

}
