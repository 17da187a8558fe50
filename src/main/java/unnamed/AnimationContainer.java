/*
 * Cycles its children so that one shows at a time, moving to the next on each tick. start posts an
 * ElapsedTickTask to the Animator only when running is set, the widget is attached and no task is
 * held, so onAttached or a "running" attribute starts it. The static accessors expose the timing
 * fields and the timer field to other classes in the package.
 */
package unnamed;

/**
 * Shows its children one at a time, the next one every "period" milliseconds while "running".
 */
public final class AnimationContainer extends Widget {

	private long startTime;
	private int period = 500;
	private boolean running = true;
	private ElapsedTickTask timer;

	public AnimationContainer() {
		super("anicontainer");
	}

	public final boolean setAttribute(String name, String value) {
		if ("period".equals(name)) {
			period = Integer.parseInt(value);
		} else if ("running".equals(name)) {
			running = BooleanUtil.parseBool(value);
			// A false value only changes the flag here; start then does nothing.
			start();
		} else {
			return super.setAttribute(name, value);
		}
		return true;
	}

	public final Layout getLayout() {
		return StaticLayout.LAYOUT;
	}

	protected final void onAttached(Widget parent) {
		start();
	}

	private void start() {
		if (running && timer == null && isAttached()) {
			timer = new ElapsedTickTask(this);
			Animator.instance.post(timer);
		}
	}

	/**
	 * Shows the next child.
	 */
	final void tick() {
		Widget shown = getChild();
		// Finds the first visible child. If none is visible, next falls back to the first child.
		while (shown != null && !shown.isVisible()) {
			shown = shown.nextSibling;
		}
		// After the last child it wraps to the first: with A, B and C and C shown, A comes next.
		Widget next = shown != null && shown.nextSibling != null ? shown.nextSibling : getChild();
		for (Widget child = getChild(); child != null; child = child.nextSibling) {
			child.setVisible(child == next);
		}
	}

	static long getStartTime(AnimationContainer container) {
		return container.startTime;
	}

	static void setStartTime(AnimationContainer container, long time) {
		container.startTime = time;
	}

	static int getPeriod(AnimationContainer container) {
		return container.period;
	}

	static boolean isRunning(AnimationContainer container) {
		return container.running;
	}

	static void reset(AnimationContainer container) {
		container.startTime = 0;
	}

	static void setTimer(AnimationContainer container, ElapsedTickTask timer) {
		container.timer = timer;
	}
}
