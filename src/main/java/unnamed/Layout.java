package unnamed;

/**
 * A layout: measures a widget's children into a preferred size, and places them in its bounds.
 */
public interface Layout {

	/**
	 * Fills size with the preferred size of the widget for the given width.
	 */
	void layoutChildren(Widget widget, int width, Dimension size);

	/**
	 * Sets the bounds of the widget's children inside its current bounds.
	 */
	void layoutAll(Widget widget);
}
