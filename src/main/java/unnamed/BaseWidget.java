/*
 * Runs a stored command when the widget is activated: "onaction" stores the text, and both the
 * fire key and pointer event type 21 call handleClick, which parses that text against this widget
 * and sends it.
 */
package unnamed;

import org.kalmeo.kuix.core.Kuix;

/**
 * A widget with an action ("onaction"), run by the fire key or a pointer release on it.
 */
public class BaseWidget extends FocusableWidget {

	private String onAction;

	public BaseWidget(String tagName) {
		super(tagName);
	}

	public boolean setAttribute(String name, String value) {
		if ("onaction".equals(name)) {
			setCommand(value);
			return true;
		}
		return super.setAttribute(name, value);
	}

	public final void setCommand(String onAction) {
		this.onAction = onAction;
	}

	public boolean handleClick() {
		if (onAction != null) {
			Kuix.sendAction(Kuix.parseAction(onAction, this));
			return true;
		}
		return false;
	}

	public boolean onKeyEvent(byte type, int keyCode) {
		// Only type 10 with key code 16 runs the action; everything else goes to the superclass.
		if (type == 10 && keyCode == 16) {
			return handleClick();
		}
		return super.onKeyEvent(type, keyCode);
	}

	public boolean onPointerEvent(byte type, int x, int y) {
		// A widget that cannot take focus passes the event on instead of consuming it.
		if (type == 21 && isFocusable()) {
			handleClick();
			return true;
		}
		return super.onPointerEvent(type, x, y);
	}
}
