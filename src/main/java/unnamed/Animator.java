package unnamed;

import java.util.Vector;

/**
 * The UI thread: each frame it runs every task once and drops those that are done. Input, layout
 * and painting run here too, so a task may change the widgets.
 */
public final class Animator implements Runnable {

	public static final Animator instance = new Animator();

	private final Vector tasks = new Vector();
	private Thread thread;
	private int period = 40;

	private Animator() {
	}

	public final void setFrameRate(int rate) {
		period = 1000 / rate;
	}

	/**
	 * Adds a task, run from the next frame on until it returns true.
	 */
	public final void post(Action task) {
		synchronized (tasks) {
			if (task != null && !tasks.contains(task)) {
				tasks.addElement(task);
			}
		}
	}

	public final void remove(Action task) {
		synchronized (tasks) {
			tasks.removeElement(task);
		}
	}

	public final boolean isCurrentThread() {
		return Thread.currentThread() == thread;
	}

	public final synchronized void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public final synchronized void stop() {
		thread = null;
	}

	public final void run() {
		Thread current = Thread.currentThread();
		while (thread == current) {
			long start = System.currentTimeMillis();
			Action[] frame;
			synchronized (tasks) {
				frame = new Action[tasks.size()];
				tasks.copyInto(frame);
			}
			synchronized (this) {
				for (int i = 0; i < frame.length; i++) {
					boolean done = true;
					try {
						done = frame[i].execute();
					} catch (Throwable t) {
						t.printStackTrace();
					}
					if (done) {
						remove(frame[i]);
					}
				}
			}
			try {
				Thread.sleep(Math.max(5, period - (System.currentTimeMillis() - start)));
			} catch (InterruptedException e) {
			}
		}
	}
}
