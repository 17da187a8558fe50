/*
 * Button widget whose layout property is a centered stack layout and whose align property is
 * centered; it passes all other property names to the base widget.
 */
package unnamed;

public final class ButtonWidget extends BaseWidget {
	private static final Layout layout = new StackLayout(true, Alignment.CENTER);

	public ButtonWidget() {
		super("button");
	}

	public ButtonWidget(final String element) {
		super(element);
	}

	protected final Object getProperty(final String name) {
		if ("layout".equals(name)) {
			return layout;
		}

		if ("align".equals(name)) {
			return Alignment.CENTER;
		}

		return super.getProperty(name);
	}

}
