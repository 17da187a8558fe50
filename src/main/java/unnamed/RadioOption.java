package unnamed;

/**
 * An option of a radio group, with its "value"; its action selects it in the group.
 */
public class RadioOption extends CheckBox {

	private String value;

	public RadioOption() {
		this("radiobutton");
	}

	public RadioOption(String tagName) {
		super(tagName);
	}

	public boolean setAttribute(String name, String value) {
		if ("value".equals(name)) {
			this.value = value;
			if (parent instanceof RadioGroup) {
				((RadioGroup) parent).updateSelection(this);
			}
			return true;
		}
		return super.setAttribute(name, value);
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Selects this option; propagate makes the group select it.
	 */
	public final void setSelected(boolean selected, boolean propagate) {
		if (propagate && selected && parent instanceof RadioGroup) {
			((RadioGroup) parent).select(this, true);
		} else {
			super.setSelected(selected);
		}
	}

	public boolean handleClick() {
		setSelected(true, true);
		return true;
	}
}
