package unnamed;

import java.util.Vector;

/**
 * The frame handler: a stack of frames (Callback). A message goes to the frames from the top
 * down until one consumes it (returns false).
 */
public final class FrameHandler {

	private final Vector frames = new Vector();

	/**
	 * Pushes a frame and shows it.
	 */
	public final void pushFrame(Callback frame) {
		if (frame != null && !frames.contains(frame)) {
			frames.addElement(frame);
			frame.onShow();
		}
	}

	/**
	 * Removes a frame; when its screen was shown, the screen of the frame below comes back.
	 */
	public final void removeFrame(Callback frame) {
		if (frame != null && frames.removeElement(frame)) {
			// Read before onHide, which may drop the screen.
			boolean shown = frame instanceof BaseScreen && ((BaseScreen) frame).dialog != null && ((BaseScreen) frame).dialog.isAttached();
			frame.onHide();
			Callback top = getTopFrame();
			if (shown && top instanceof BaseScreen) {
				((BaseScreen) top).showScreen();
			}
		}
	}

	/**
	 * The top frame, or null.
	 */
	public final Callback getTopFrame() {
		return frames.isEmpty() ? null : (Callback) frames.lastElement();
	}

	/**
	 * Gives a message to the frames from the top down; true once one consumed it.
	 */
	public final boolean processMessage(Object id, Object[] args) {
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (i < frames.size() && !((Callback) frames.elementAt(i)).handleAction(id, args)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tells every frame that the display size changed.
	 */
	public final void onLayoutChanged() {
		for (int i = frames.size() - 1; i >= 0; i--) {
			if (i < frames.size()) {
				((Callback) frames.elementAt(i)).onLayoutChanged();
			}
		}
	}

	/**
	 * Removes all the frames, the top one first.
	 */
	public final void removeAll() {
		while (!frames.isEmpty()) {
			removeFrame(getTopFrame());
		}
	}
}
