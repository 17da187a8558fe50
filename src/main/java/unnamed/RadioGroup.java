/*
 * Container of RadioOption children that keeps at most one of them selected. The value attribute
 * selects a matching child; if none matches yet, the value is kept in pendingValue so an option
 * added later with that value is selected through addChild and updateSelection. select runs the
 * onchange script only when callScripts is true and the selection really changes.
 */
package unnamed;

public class RadioGroup extends ItemListWidget {

	private RadioOption selected;
	private String onChangeScript;
	private String pendingValue;

	public RadioGroup() {
		this("radiogroup");
	}

	public RadioGroup(String tagName) {
		super(tagName);
		selected = null;
	}

	public final boolean setAttribute(String name, String value) {
		if ("value".equals(name)) {
			if (value != null) {
				for (Widget child = getChild(); child != null; child = child.nextSibling) {
					if (child instanceof RadioOption) {
						RadioOption button = (RadioOption) child;
						if (value.equals(button.getValue())) {
							select(button, false);
							return true;
						}
					}
				}
			}
			// select clears pendingValue, so the value is stored only after it.
			select(null, false);
			pendingValue = value;
			return true;
		}
		if ("onchange".equals(name)) {
			onChangeScript = value;
			return true;
		} else {
			return super.setAttribute(name, value);
		}
	}

	public final Object getAttribute(String name) {
		if ("value".equals(name)) {
			if (selected != null) {
				return selected.getValue();
			}
			return null;
		} else if ("selectedradiobutton".equals(name)) {
			return selected;
		} else {
			return super.getAttribute(name);
		}
	}

	public void select(RadioOption newSelected, boolean callScripts) {
		// An option belonging to another parent is ignored.
		if (newSelected != null && newSelected.parent != this) {
			return;
		}
		pendingValue = null;
		if (selected != newSelected) {
			if (selected != null) {
				selected.setSelected(false, false);
			}
			selected = newSelected;
			if (newSelected != null) {
				newSelected.setSelected(true, false);
			}
			if (callScripts && onChangeScript != null) {
				org.kalmeo.kuix.core.Kuix.sendAction(org.kalmeo.kuix.core.Kuix.parseAction(onChangeScript, this));
			}
		}
	}

	/**
	 * updateSelection requires child.parent == this, so it runs after super.addChild.
	 */
	public final Widget addChild(Widget child) {
		super.addChild(child);
		if (child instanceof RadioOption) {
			updateSelection((RadioOption) child);
		}
		return this;
	}

	public final void dispose() {
		selected = null;
		pendingValue = null;
		super.dispose();
	}

	protected final void updateSelection(RadioOption child) {
		// Selects an added option that is already marked selected or whose value equals
		// pendingValue; for example, value "b" set before any option exists selects the option "b"
		// once it is added.
		if (child != null && child.parent == this && (child.isSelected() || pendingValue != null && pendingValue.equals(child.getValue()))) {
			select(child, false);
		}
	}

	protected final void onChildRemoved(Widget child) {
		// Removing the selected option leaves the group with no selection, without firing
		// onchange.
		if (child == selected) {
			select(null, false);
		}
		super.onChildRemoved(child);
	}
}
