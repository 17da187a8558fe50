/*
 * Repeated action that drives an AnimationContainer's ticks: the first visible run records a start
 * time, and later runs tick and restart the clock once more than the period has passed. It returns
 * false while the owner runs and is attached; otherwise it clears the owner's timer and returns
 * true.
 */
package unnamed;

import org.nordetec.MainMidlet;

final class ElapsedTickTask implements Action {

    private final AnimationContainer owner;

    ElapsedTickTask(AnimationContainer owner) {
        this.owner = owner;
    }

    public final boolean execute() {
        if (this.owner.isVisible()) {
            if (AnimationContainer.getStartTime(this.owner) == 0L) {
                AnimationContainer.setStartTime(this.owner, MainMidlet.currentTimeMillis());
            } else if (MainMidlet.currentTimeMillis() - AnimationContainer.getStartTime(this.owner) > AnimationContainer.getPeriod(this.owner)) {
                AnimationContainer.reset(this.owner);
                AnimationContainer.setStartTime(this.owner, MainMidlet.currentTimeMillis());
                this.owner.tick();
            }
        }
        if (AnimationContainer.isRunning(this.owner) && this.owner.isAttached()) {
            return false;
        }
        AnimationContainer.setTimer(this.owner, null);
        return true;
    }
}
