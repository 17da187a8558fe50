package unnamed;

/**
 * A choice (its selected option, default text and placeholder), as its parts PlaceholderContainer,
 * ChoiceRadioGroup and ScreenView read and set it. No screen makes one.
 */
public final class Choice extends BaseWidget {

	private PlaceholderContainer placeholder;
	private ScreenView screen;
	private RadioOption selected;
	private Widget defaultWidget;
	private String defaultText;
	private Screen previous;

	private Choice() {
		super("choice");
	}

	static RadioOption getSelected(Choice choice) {
		return choice.selected;
	}

	static void setSelected(Choice choice, RadioOption option) {
		choice.selected = option;
	}

	static Widget getPlaceholder(Choice choice) {
		return choice.placeholder;
	}

	static void closeView(Choice choice) {
		if (choice.previous != null && choice.screen.parent != null) {
			choice.previous.setCurrent();
		}
	}

	static String getDefaultText(Choice choice) {
		return choice.defaultText;
	}

	static Widget getDefaultWidget(Choice choice) {
		return choice.defaultWidget;
	}

	static void setDefaultWidget(Choice choice, Widget widget) {
		choice.defaultWidget = widget;
	}
}
