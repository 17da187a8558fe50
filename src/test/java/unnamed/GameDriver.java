package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.kalmeo.kuix.core.Kuix;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import gameserver.GameServer;

/**
 * Drives the game (MainMidlet) in the headless emulator: keys on its canvas, the frame, screen and
 * popup shown, and the URLs handed to platformRequest.
 */
final class GameDriver {

	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	/** URLs the game asked the platform to open. */
	static final Vector requests = new Vector();

	/**
	 * Starts the game (with the emulated Bluetooth stack, in-process unless an RMI port for it is
	 * set); with a user made first by the debug MIDlet's Add User.
	 */
	static Emulator start(boolean withUser) throws Exception {
		System.setProperty("bluecove.stack", "emulator");
		if (System.getProperty("bluecove.emu.rmiRegistryPort") == null) {
			com.intel.bluetooth.EmulatorTestsHelper.startInProcessServer();
		}
		if (withUser) {
			Emulator debug = Emulator.start("org.nordetec.debug.DebugMidlet");
			debug.fire("Add User");
			debug.fire("Exit");
		}
		Emulator game = Emulator.start("org.nordetec.MainMidlet");
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(GameDriver.class.getClassLoader(), new Class[] { MicroEmulator.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("platformRequest")) {
					requests.addElement(args[0]);
					return Boolean.FALSE;
				}
				return method.invoke(emulator, args);
			}
		}));
		GamesTest.await(() -> screen() != null);
		idle();
		return game;
	}

	/**
	 * Starts the game-server stand-in (unless a proxy setting leads to one) and the game on its
	 * first run, and signs up a new player through the account screen; ends on the main menu.
	 */
	static Emulator startRegistered(String nickname) throws Exception {
		if (StandIn.server == null && System.getProperty("http.proxyHost") == null) {
			StandIn.start();
		}
		Emulator game = start(false);
		select("English");
		select("New player");
		StandIn.submit(game, nickname, "secret1", "Create player");
		StandIn.popup("Done!");
		GamesTest.await(() -> {
			if (popup() instanceof PopupBox) {
				key(SOFT1);
			}
			return frame() instanceof MainMenuFrame;
		});
		return game;
	}

	/** A property of the items of a list on the screen, in order, each followed by a space. */
	static String items(String listId, String property) {
		StringBuffer values = new StringBuffer();
		for (Widget item = screen().findComponent(listId).getChild(); item != null; item = item.nextSibling) {
			values.append(item.getDataProvider().resolve(property)).append(' ');
		}
		return values.toString();
	}

	/** The user wins a game with the head, uploaded from another phone to the stand-in. */
	static void win(String nickname, int head) throws Exception {
		String result = "101,1," + head + ",0,60000,0,0,2";
		StandIn.call(nickname, "secret1", "/addGameResults.xml", "count=1&gr0=" + result + "," + GameServer.md5(result + GameServer.RESULT_SECRET));
	}

	/** Waits until the UI thread has run what was posted to it. */
	static void idle() throws InterruptedException {
		for (int round = 0; round < 3; round++) {
			final boolean[] done = new boolean[1];
			Animator.instance.post(new Action() {
				public boolean execute() {
					done[0] = true;
					return true;
				}
			});
			for (int i = 0; i < 200 && !done[0]; i++) {
				Thread.sleep(10);
			}
		}
	}

	/**
	 * Presses and releases a key, and waits until the game has handled it: the emulator queues key
	 * events for its event thread, which hands them to the canvas (and so to the UI thread) later.
	 */
	static void key(int keyCode) throws InterruptedException {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
		final boolean[] handedOn = new boolean[1];
		display.getDisplay().callSerially(new Runnable() {
			public void run() {
				handedOn[0] = true;
			}
		});
		for (int i = 0; i < 500 && !handedOn[0]; i++) {
			Thread.sleep(10);
		}
		idle();
	}

	static Callback frame() {
		return Kuix.getFrameHandler().getTopFrame();
	}

	static Screen screen() {
		return Kuix.getCanvas() != null && Kuix.getCanvas().getDesktop() != null ? Kuix.getCanvas().getDesktop().getCurrentPanel() : null;
	}

	/** The top popup, or null. */
	static Widget popup() {
		return Desktop.getPopupLayer(Kuix.getCanvas().getDesktop()).getFocused();
	}

	/** Whether the widget is drawn: visible, with a size from its parent's layout. */
	static boolean drawn(Widget widget) {
		return widget.isVisible() && widget.getWidth() > 0 && widget.getHeight() > 0;
	}

	/** The texts of a widget's drawn labels as shown, one a line (a text area's words on one). */
	static String text(Widget widget) {
		StringBuffer text = new StringBuffer();
		if (!drawn(widget)) {
			return "";
		}
		if (widget instanceof Label && !(widget instanceof TextAreaWidget) && ((Label) widget).getText() != null) {
			text.append(((Label) widget).getText()).append('\n');
		}
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			text.append(text(child));
		}
		if (widget instanceof TextAreaWidget && text.length() > 0) {
			return text.toString().trim().replace('\n', ' ') + "\n";
		}
		return text.toString();
	}

	/**
	 * Focuses the drawn widget showing a text (or of that id) in the top popup or screen, then presses
	 * fire on it.
	 */
	static void select(String label) throws InterruptedException {
		Widget root = popup() instanceof PopupBox || popup() instanceof MenuPopup ? popup() : screen();
		Widget target = find(root, label);
		// a part that has just come is drawn at the next layout
		for (int i = 0; i < 250 && target == null; i++) {
			Thread.sleep(20);
			target = find(root, label);
		}
		if (target == null) {
			throw new AssertionError("no " + label + " in " + text(root));
		}
		press(target);
	}

	/** Focuses the item of that index in a list on the screen, then presses fire on it. */
	static void selectItem(String listId, int index) throws InterruptedException {
		Widget item = screen().findComponent(listId).getChild();
		for (int i = 0; i < index; i++) {
			item = item.nextSibling;
		}
		press(item);
	}

	static void press(final Widget target) throws InterruptedException {
		Animator.instance.post(new Action() {
			public boolean execute() {
				((FocusableWidget) target).requestFocus();
				return true;
			}
		});
		idle();
		key(FIRE);
	}

	private static Widget find(Widget widget, String label) {
		if (!drawn(widget)) {
			return null;
		}
		for (Widget child = widget.getChild(); child != null; child = child.nextSibling) {
			Widget found = find(child, label);
			if (found != null) {
				return found;
			}
		}
		return widget.isFocusable() && (label.equals(widget.getId()) || text(widget).indexOf(label + "\n") >= 0) ? widget : null;
	}
}
