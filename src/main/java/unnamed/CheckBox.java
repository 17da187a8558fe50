/*
 * A toggle widget that keeps a selected flag, exposes it as both the "selected" attribute and the
 * "selected" state, and sends the onselect or onunselect script as an action whenever the flag
 * really changes. A click flips the flag before the base click handling runs.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

public class CheckBox extends BaseWidget {
    private boolean selected;
    private String onSelectScript;
    private String onUnselectScript;

    /**
     * Shared by every instance and returned by getStates without copying.
     */
    private static final String[] states = new String[]{"hover", "disabled", "selected"};

    public CheckBox() {
        this("checkbox");
    }

    public CheckBox(final String tagName) {
        super(tagName);
        this.selected = false;
    }

    /**
     * A "selected" attribute goes through setSelected, so setting it from markup also triggers the
     * scripts when the value changes.
     */
    public boolean setAttribute(final String property, final String value) {
        if ("selected".equals(property)) {
            this.setSelected(BooleanUtil.parseBool(value));
            return true;
        } else if ("onselect".equals(property)) {
            this.onSelectScript = value;
            return true;
        } else if ("onunselect".equals(property)) {
            this.onUnselectScript = value;
            return true;
        } else {
            return super.setAttribute(property, value);
        }
    }

    public Object getAttribute(final String name) {
        // The flag is converted to text through BooleanUtil, the same helper that parses it in
        // setAttribute.
        return "selected".equals(name) ? BooleanUtil.toText(this.isSelected()) : super.getAttribute(name);
    }

    public final String[] getStates() {
        return states;
    }

    public final boolean isInState(final String name) {
        return "selected".equals(name) ? this.isSelected() : super.isInState(name);
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Does nothing when the value is unchanged, so setting true on a checked box repaints nothing
     * and sends no script; otherwise it invalidates first and then sends the script for the new
     * state, if one is set.
     */
    public void setSelected(final boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            this.invalidate(true);
            if (selected && this.onSelectScript != null) {
                Kuix.sendAction(Kuix.parseAction(this.onSelectScript, this));
            } else if (!selected && this.onUnselectScript != null) {
                Kuix.sendAction(Kuix.parseAction(this.onUnselectScript, this));
            }
        }

    }

    public boolean handleClick() {
        // Toggles before the base click handling, so anything it triggers sees the new state.
        this.setSelected(!this.selected);
        super.handleClick();
        return true;
    }
}
