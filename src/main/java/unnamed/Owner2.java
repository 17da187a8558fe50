package unnamed;

/**
 * A choice (its selected option, default text and placeholder), as its parts PlaceholderContainer,
 * RadioGroup and ScreenView read and set it. No screen makes one.
 */
public final class Owner2 extends BaseWidget {

	private PlaceholderContainer placeholder;
	private ScreenView screen;
	private RadioOption selected;
	private Widget defaultWidget;
	private String defaultText;
	private Dialog previous;

	private Owner2() {
		super("choice");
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
