package unnamed;

import org.kalmeo.kuix.core.KuixMIDlet;
import org.kalmeo.kuix.core.Kuix;

/**
 * The status line: a strip at the top of the display with a text and a busy mark ("status",
 * "statustext" and "busy" in the style sheet). Safe to call from any thread: the changes run on
 * the UI thread.
 */
public final class Game {

	private static final StaticLayoutData PLACE = new StaticLayoutData(Alignment.TOP, FixedMath.ONE, -1);
	private static final Layout layout = new StackLayout(true, Alignment.LEFT);

	private static final Widget bar = new Widget("status") {
		public LayoutData getLayoutData() {
			return PLACE;
		}

		public Layout getLayout() {
			return layout;
		}
	};
	private static final TextLabel text = new TextLabel("statustext");
	private static final TextLabel busy = new TextLabel("busy");
	private static int busyCount;

	static {
		bar.addChild(busy.setText("..."));
		bar.addChild(text);
	}

	private Game() {
	}

	private static void update(final String message, final int busyChange, final boolean reset) {
		UiUtils.runOrPost(new Action() {
			public boolean execute() {
				if (reset) {
					busyCount = 0;
				}
				busyCount = Math.max(0, busyCount + busyChange);
				if (message != null || reset) {
					text.setText(message);
				}
				busy.setVisible(busyCount > 0);
				boolean shown = text.getText() != null || busyCount > 0;
				Desktop desktop = Kuix.getCanvas().getDesktop();
				if (shown && bar.parent == null && desktop != null) {
					desktop.addWidget(bar);
				} else if (!shown) {
					bar.detach();
				}
				return true;
			}
		});
	}

	/**
	 * Shows a text in the status line, busy or not.
	 */
	public static void showMessage(String message, boolean busy) {
		update(message != null ? message : "", busy ? 1 : 0, true);
	}

	public static void showMessage(String message) {
		showMessage(message, false);
	}

	/**
	 * Hides the status line.
	 */
	public static void hideStatus() {
		update(null, 0, true);
	}

	/**
	 * Clears the busy mark and the text.
	 */
	public static void resetState() {
		hideStatus();
	}

	public static void showBusy() {
		update(null, 1, false);
	}

	public static void hideBusy() {
		update(null, -1, false);
	}

	/**
	 * Binds a widget (a user's window) to a user's data.
	 */
	public static void showChallenge(final Widget widget, final Entity user) {
		UiUtils.runOrPost(new Action() {
			public boolean execute() {
				widget.setDataProvider(user);
				return true;
			}
		});
	}

	public static void refreshDisplay() {
		Kuix.getCanvas().repaintNextFrame();
	}

	/**
	 * Pauses what plays: the music stops.
	 */
	public static void pause() {
		MidiPlayer.getInstance().reset();
	}

	/**
	 * Ends the MIDlet.
	 */
	public static void shutdown() {
		KuixMIDlet.getDefault().destroyImpl();
	}
}
