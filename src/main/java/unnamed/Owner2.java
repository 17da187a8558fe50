package unnamed;

/**
 * A choice: it shows the selected option (or its "text", PLEASE_SELECT without one) in its
 * placeholder; its action opens a screen listing the options ("radiobutton" children), where
 * choosing one selects it and returns to the previous screen.
 */
public final class Owner2 extends BaseWidget {

	private final PlaceholderContainer placeholder;
	private final ScreenView screen;
	private final RadioGroup group;
	private RadioOption selected;
	private Widget defaultWidget;
	private String defaultText;
	private Dialog previous;

	public Owner2() {
		super("choice");
		placeholder = new PlaceholderContainer(this, "choicecontainer");
		super.addChild(placeholder);
		screen = new ScreenView(this, "choicescreen");
		screen.setAttribute("title", org.kalmeo.kuix.core.d.a_13("PLEASE_SELECT"));
		screen.findChild("screenfirstmenu").addChild(new TextLabel().setText(org.kalmeo.kuix.core.d.a_13("SELECT")));
		screen.findChild("screensecondmenu").addChild(new TextLabel().setText(org.kalmeo.kuix.core.d.a_13("CANCEL")));
		group = new RadioGroup(this, "choiceradiogroup");
		screen.addChild(group);
	}

	public final boolean setAttribute(String name, String value) {
		if ("text".equals(name)) {
			defaultText = value;
			return true;
		}
		return super.setAttribute(name, value);
	}

	public final Widget addChild(Widget widget) {
		group.addChild(widget);
		return this;
	}

	public final Widget findChild(String tagName) {
		if ("choicecontainer".equals(tagName)) {
			return placeholder;
		}
		if ("choicescreen".equals(tagName)) {
			return screen;
		}
		if ("choiceradiogroup".equals(tagName)) {
			return group;
		}
		return super.findChild(tagName);
	}

	public final Object getAttribute(String name) {
		if ("value".equals(name)) {
			return group.getAttribute("value");
		}
		return super.getAttribute(name);
	}

	public final boolean handleClick() {
		previous = getDesktop().getCurrentPanel();
		screen.setCurrent();
		return true;
	}

	static RadioOption getSelected(Owner2 choice) {
		return choice.selected;
	}

	static void setSelected(Owner2 choice, RadioOption option) {
		choice.selected = option;
	}

	static Widget getPlaceholder(Owner2 choice) {
		return choice.placeholder;
	}

	static void closeView(Owner2 choice) {
		if (choice.previous != null && choice.screen.parent != null) {
			choice.previous.setCurrent();
		}
	}

	static String getDefaultText(Owner2 choice) {
		return choice.defaultText;
	}

	static Widget getDefaultWidget(Owner2 choice) {
		return choice.defaultWidget;
	}

	static void setDefaultWidget(Owner2 choice, Widget widget) {
		choice.defaultWidget = widget;
	}
}
