/*
 * Edits its text in the device's TextBox rather than on the canvas. setAttribute builds the
 * TextField constraint mask and the size limit. A fire key press or a click opens a TextBox
 * holding the current text, and this field listens to its commands. commandAction puts the Kuix
 * canvas back and hands any accepted text to an Action posted on Animator.instance. The textBox
 * field is only set between handleClick and commandAction.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.kalmeo.kuix.core.KuixMIDlet;

/**
 * A text field: the fire key opens the device's text box ("tooltip" its title, "constraints"
 * any, password, numeric, emailaddr, phonenumber or url, "maxsize"); OK takes its text.
 */
public class InputField extends TextLabel implements CommandListener {

	private static final Command OK = new Command("OK", Command.OK, 1);
	private static final Command CANCEL = new Command("Cancel", Command.CANCEL, 1);
	private static final String[] constraintNames = { "any", "emailaddr", "numeric", "phonenumber", "url" };

	private String tooltip = "";
	private int constraints = TextField.ANY;
	private int maxSize = 256;
	private TextBox textBox;

	public InputField() {
		super("textfield");
		focusable = true;
	}

	public boolean setAttribute(String name, String value) {
		if ("tooltip".equals(name)) {
			tooltip = value;
		} else if ("constraints".equals(name)) {
			// The order of constraintNames matches the TextField constants ANY 0 to URL 4, so each
			// index is the constant itself. For example, "password numeric" gives PASSWORD | 2,
			// and "any" adds nothing.
			constraints = value.indexOf("password") >= 0 ? TextField.PASSWORD : 0;
			for (int i = 0; i < constraintNames.length; i++) {
				if (value.indexOf(constraintNames[i]) >= 0) {
					constraints |= i;
				}
			}
		} else if ("maxsize".equals(name)) {
			maxSize = Integer.parseInt(value);
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public String getDisplayText() {
		// One star per character, so "abc" shows as "***"; a null text stays null.
		if (text != null && (constraints & TextField.PASSWORD) != 0) {
			StringBuffer masked = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				masked.append('*');
			}
			return masked.toString();
		}
		return text;
	}

	public boolean onKeyEvent(byte type, int keyCode) {
		if (type == 10 && keyCode == 16) {
			return handleClick();
		}
		return super.onKeyEvent(type, keyCode);
	}

	public boolean handleClick() {
		textBox = new TextBox(tooltip, text, maxSize, constraints);
		textBox.addCommand(OK);
		textBox.addCommand(CANCEL);
		textBox.setCommandListener(this);
		KuixMIDlet.getDefault().getDisplay().setCurrent(textBox);
		return true;
	}

	public void commandAction(Command command, Displayable displayable) {
		// The text is read before textBox is cleared. Cancel gives null, which leaves the old text
		// in place.
		final String newText = command == OK ? textBox.getString() : null;
		textBox = null;
		KuixMIDlet.getDefault().getDisplay().setCurrent(org.kalmeo.kuix.core.Kuix.getCanvas());
		// newText is final so the anonymous Action can capture it; the text is set when that
		// Action runs, not here.
		Animator.instance.post(new Action() {
			public boolean execute() {
				if (newText != null) {
					setText(newText);
				}
				return true;
			}
		});
	}
}
