/*
 * Stand-in for the canvas of the outside UI library (its class KuixCanvas), written from this
 * project's callers: it shows the splash, then the desktop; it turns keys and pointer events into
 * the toolkit's events and lays out and repaints the desktop on the UI thread.
 */
package org.kalmeo.kuix.core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Action;
import unnamed.Animator;
import unnamed.Desktop;
import unnamed.FocusManager;
import unnamed.ImageLoader;

public final class KuixCanvas extends Canvas implements Action {

	private final KuixMIDlet midlet;
	private Desktop desktop;
	private boolean revalidate;
	private boolean dragging;

	KuixCanvas(KuixMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	void setDesktop(Desktop desktop) {
		this.desktop = desktop;
		revalidate = true;
	}

	public final Desktop getDesktop() {
		return desktop;
	}

	/**
	 * Repaints in the next frame.
	 */
	public final void repaintNextFrame() {
		repaint();
	}

	/**
	 * Lays the desktop out again in the next frame.
	 */
	public final void revalidateNextFrame() {
		revalidate = true;
	}

	/**
	 * Lays the desktop out now.
	 */
	public final void revalidateNow() {
		if (desktop != null) {
			revalidate = false;
			desktop.setBounds(0, 0, getWidth(), getHeight());
			desktop.refreshLayout();
			repaint();
		}
	}

	/**
	 * Repaints now; on the UI thread, whose lock the painting takes, in the next frame.
	 */
	public final void repaintNow() {
		repaint();
		if (!Animator.instance.isCurrentThread()) {
			serviceRepaints();
		}
	}

	public final void a(int mode) {
	}

	/**
	 * Repaints a region in the next frame.
	 */
	public final void repaintRegion(int x, int y, int width, int height) {
		repaint(x, y, width, height);
	}

	/**
	 * Runs each frame on the UI thread: the layout when asked for.
	 */
	public final boolean execute() {
		if (revalidate) {
			revalidateNow();
		}
		return false;
	}

	protected final void paint(Graphics g) {
		synchronized (Animator.instance) {
			if (desktop != null) {
				desktop.paint(g);
			} else {
				g.setColor(midlet.getInitializationBackgroundColor());
				g.fillRect(0, 0, getWidth(), getHeight());
				Image splash = midlet.getInitializationImageFile() != null ? ImageLoader.instance.load(midlet.getInitializationImageFile()) : null;
				if (splash != null) {
					g.drawImage(splash, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				if (midlet.getInitializationMessage() != null) {
					g.setColor(midlet.getInitializationMessageColor());
					g.drawString(midlet.getInitializationMessage(), getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
				}
			}
		}
	}

	/**
	 * The toolkit's key bits: up 1, down 2, left 4, right 8, fire 16, left soft key 32, right soft
	 * key 64, clear 128, 0..9 from 1024 on; 0 for other keys.
	 */
	private int keyOf(int keyCode) {
		switch (keyCode) {
		case -6:
			return 32;
		case -7:
			return 64;
		case -8:
			return 128;
		}
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return 1024 << (keyCode - KEY_NUM0);
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case DOWN:
			return 2;
		case LEFT:
			return 4;
		case RIGHT:
			return 8;
		case FIRE:
			return 16;
		}
		return 0;
	}

	/**
	 * Hands a key event to the top screen (the top popup, else the current screen) on the UI
	 * thread.
	 */
	private void post(final byte type, final int keyCode) {
		final int key = keyOf(keyCode);
		if (key != 0) {
			Animator.instance.post(new Action() {
				public boolean execute() {
					FocusManager screen = desktop != null ? desktop.getTopScreen() : null;
					if (screen != null) {
						screen.handleKey(type, key);
					}
					return true;
				}
			});
		}
	}

	private void post(final byte type, final int x, final int y) {
		Animator.instance.post(new Action() {
			public boolean execute() {
				FocusManager screen = desktop != null ? desktop.getTopScreen() : null;
				if (screen != null) {
					screen.handlePointer(type, x, y);
				}
				return true;
			}
		});
	}

	protected final void keyPressed(int keyCode) {
		post((byte) 10, keyCode);
	}

	protected final void keyReleased(int keyCode) {
		post((byte) 11, keyCode);
	}

	protected final void keyRepeated(int keyCode) {
		post((byte) 12, keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		dragging = false;
		post((byte) 20, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		dragging = true;
		post((byte) 22, x, y);
	}

	protected final void pointerReleased(int x, int y) {
		post(dragging ? (byte) 23 : (byte) 21, x, y);
	}

	/**
	 * Lays out again and tells the frames.
	 */
	protected final void sizeChanged(int width, int height) {
		revalidate = true;
		Animator.instance.post(new Action() {
			public boolean execute() {
				Kuix.getFrameHandler().onLayoutChanged();
				return true;
			}
		});
	}

	protected final void hideNotify() {
		midlet.onHidden();
	}

	protected final void showNotify() {
		midlet.onShown();
	}
}
