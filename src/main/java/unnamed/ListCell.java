package unnamed;

/**
 * An item of a list or menu: its children in a row.
 */
public class ListCell extends BaseWidget {

	private static final Layout layout = new StackLayout(true, Alignment.FILL);

	public ListCell() {
		this("listitem");
	}

	public ListCell(String tagName) {
		super(tagName);
	}

	protected Object getProperty(String name) {
		if ("layout".equals(name)) {
			return layout;
		}
		return super.getProperty(name);
	}
}
