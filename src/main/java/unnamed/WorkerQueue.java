/*
 * Single, lazily created queue that runs Actions first in, first out on one worker thread. enqueue
 * adds a task and wakes the worker only while the queue is running. start creates the thread, and
 * run takes one task per pass. stop clears the running flag, cancels what is queued and wakes a
 * waiting worker so it can end. pendingTasks is both the queue and the monitor for every wait and
 * notify.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class WorkerQueue implements Runnable {

    private static WorkerQueue instance;
    private boolean running = false;
    private final Vector pendingTasks = new Vector();
    private Thread workerThread;

    public static WorkerQueue getInstance() {
        if (instance == null) {
            instance = new WorkerQueue();
        }
        return instance;
    }

    /**
     * Returns false, and the task is dropped, when the queue is not started or has been stopped.
     */
    public final boolean enqueue(Action task) {
        synchronized (this.pendingTasks) {
            if (this.running) {
                this.pendingTasks.addElement(task);
                this.pendingTasks.notify();
                return true;
            }
            return false;
        }
    }

    public final void cancelAll() {
        synchronized (this.pendingTasks) {
            Enumeration elements = this.pendingTasks.elements();
            // Each pending task is cast to HttpRequest and cancelled before the queue is emptied.
            while (elements.hasMoreElements()) {
                ((HttpRequest) elements.nextElement()).cancel();
            }
            this.pendingTasks.removeAllElements();
        }
    }

    public final void start() {
        if (!this.running) {
            this.running = true;
            this.workerThread = new Thread(this);
            this.workerThread.start();
        }
    }

    /**
     * Does not interrupt a task that is executing now; a waiting worker wakes and ends.
     */
    public final void stop() {
        this.running = false;
        this.cancelAll();
        synchronized (this.pendingTasks) {
            this.pendingTasks.notify();
        }
    }

    /**
     * Takes the head of the queue, or waits when it is empty. Each pass sleeps 100 ms, even after
     * waking with nothing to run. A worker that a stop and a new start replaced ends as well.
     */
    public final void run() {
        // The thread check ends an old worker after a stop and restart replace workerThread.
        while (this.running && this.workerThread == Thread.currentThread()) {
            Action element = null;
            try {
                synchronized (this.pendingTasks) {
                    if (this.pendingTasks.size() > 0) {
                        element = (Action) this.pendingTasks.elementAt(0);
                        this.pendingTasks.removeElementAt(0);
                    } else {
                        try {
                            // Woken by enqueue or stop; the loop then checks running again.
                            this.pendingTasks.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                if (element != null) {
                    element.execute();
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex2) {
                    ex2.printStackTrace();
                }
            } catch (Exception ex3) {
                ex3.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }
}
