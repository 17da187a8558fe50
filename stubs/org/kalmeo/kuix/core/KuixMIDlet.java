/*
 * Stand-in for the MIDlet base class of the outside UI library, written from this project's
 * callers: it runs the application's start-up hooks, shows the splash while the application
 * starts, owns the canvas and the UI thread, and shows fatal errors.
 */
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Action;
import unnamed.Animator;
import unnamed.Desktop;

public abstract class KuixMIDlet extends MIDlet implements CommandListener {

	private static KuixMIDlet defaultInstance;

	private boolean started;
	private boolean paused;

	public KuixMIDlet() {
		defaultInstance = this;
	}

	public static KuixMIDlet getDefault() {
		return defaultInstance;
	}

	public final Display getDisplay() {
		return Display.getDisplay(this);
	}

	public final String getAppVersion() {
		String version = getAppProperty("MIDlet-Version");
		return version != null ? version : "";
	}

	/**
	 * Shows the canvas with the splash, then starts on the UI thread: the converter, the started
	 * hook (onStarted), the styles, the desktop and its content.
	 */
	protected void startApp() {
		Animator.instance.start();
		if (started) {
			if (paused) {
				paused = false;
				onResumed();
			}
			return;
		}
		started = true;
		final KuixCanvas canvas = new KuixCanvas(this);
		Kuix.canvas = canvas;
		getDisplay().setCurrent(canvas);
		Animator.instance.post(canvas);
		Animator.instance.post(new Action() {
			public boolean execute() {
				Kuix.converter = createConverter();
				onStarted();
				initDesktopStyles();
				Desktop desktop = new Desktop();
				canvas.setDesktop(desktop);
				initDesktopContent(desktop);
				return true;
			}
		});
	}

	protected void pauseApp() {
		paused = true;
		onPaused();
	}

	/**
	 * Removes the frames, then calls the destroy hook (onDestroyed) and stops the UI thread.
	 */
	protected void destroyApp(boolean unconditional) {
		Kuix.getFrameHandler().removeAll();
		onDestroyed();
		Animator.instance.stop();
	}

	/**
	 * Ends the MIDlet.
	 */
	public void destroyImpl() {
		destroyApp(false);
		notifyDestroyed();
	}

	public void fatal(String message) {
		fatal(message, null);
	}

	/**
	 * Shows an error alert whose only command, Exit, ends the MIDlet.
	 */
	public void fatal(String message, Throwable error) {
		if (error != null) {
			error.printStackTrace();
			message = message + " : " + error.getMessage();
		}
		Alert alert = new Alert("Error", message, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(new Command("Exit", Command.EXIT, 1));
		alert.setCommandListener(this);
		getDisplay().setCurrent(alert);
	}

	public void commandAction(Command command, Displayable displayable) {
		destroyImpl();
	}

	public abstract void initDesktopStyles();

	public abstract void initDesktopContent(Desktop desktop);

	public abstract int getInitializationBackgroundColor();

	public abstract int getInitializationMessageColor();

	public abstract String getInitializationMessage();

	public abstract String getInitializationImageFile();

	/**
	 * The converter of the styles and XML tags.
	 */
	protected abstract KuixConverter createConverter();

	/**
	 * Started: once, before the desktop content.
	 */
	protected void onStarted() {
	}

	/**
	 * Paused.
	 */
	protected void onPaused() {
	}

	/**
	 * Resumed after a pause.
	 */
	protected void onResumed() {
	}

	/**
	 * Destroyed, after the frames were removed.
	 */
	protected void onDestroyed() {
	}

	/**
	 * The canvas was hidden (an interruption).
	 */
	protected void onHidden() {
	}

	/**
	 * The canvas is shown again.
	 */
	protected void onShown() {
	}
}
