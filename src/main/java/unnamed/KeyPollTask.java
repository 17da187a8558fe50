package unnamed;

import org.nordetec.MainMidlet;

/**
 * One step of the key-polling loop. execute returns true once polling has stopped.
 */
final class KeyPollTask implements Action {
   private final KeyPoller owner;

   KeyPollTask(KeyPoller owner) {
      this.owner = owner;
   }

   public final boolean execute() {
      if (!KeyPoller.isRunning(this.owner)) {
         return true;
      } else {
         if (KeyPoller.isTickDue(this.owner)) {
            long now = MainMidlet.currentTimeMillis();
            // The elapsed time since the last tick is narrowed to int before it is stored.
            KeyPoller.setElapsed(this.owner, (int)(now - KeyPoller.getLastTick(this.owner)));
            KeyPoller.setLastTick(this.owner, now);
            // Both hand targets are reset each tick before input moves them.
            KeyPoller.getLeftHand(this.owner).target.set(Vector2.ZERO);
            KeyPoller.getRightHand(this.owner).target.set(Vector2.ZERO);
            KeyPoller.setKeyState(this.owner, KeyPoller.getPrimaryCanvas(this.owner).getKeyStates());
            if (KeyPoller.hasLeftGrab(this.owner)) {
               KeyPoller.getLeftHand(this.owner).moveTo(KeyPoller.getLeftCursor(this.owner));
            }

            // The key state is replaced by the secondary canvas's state before the pull moves.
            // Keep this order.
            KeyPoller.setKeyState(this.owner, KeyPoller.getSecondaryCanvas(this.owner).getKeyStates());
            KeyPoller.getLeftHand(this.owner).moveTo(KeyPoller.getLeftPull(this.owner));
            if (KeyPoller.hasRightGrab(this.owner)) {
               KeyPoller.getRightHand(this.owner).moveTo(KeyPoller.getRightCursor(this.owner));
            }

            KeyPoller.getRightHand(this.owner).moveTo(KeyPoller.getRightPull(this.owner));
            KeyPoller.getBody(this.owner).setSpeed(30);
            KeyPoller.getLeftHand(this.owner).setSpeed(30);
            KeyPoller.getRightHand(this.owner).setSpeed(30);
            boolean lowerHalf = KeyPoller.getBody(this.owner).position.y >= BaseGameScreen.HALF_SCREEN_H;
            // Switching halves restarts the hold timer.
            if (KeyPoller.isHeld(this.owner) != lowerHalf) {
               KeyPoller.setHoldStart(this.owner, 0L);
               KeyPoller.setHeld(this.owner, lowerHalf);
            } else {
               KeyPoller.setDelay(this.owner, (long)KeyPoller.getDelay(this.owner));
               // After more than 8000 ms in the same half, flag 8 is set and the direction points
               // to the other half.
               if (KeyPoller.getHoldTime(this.owner) > 8000L) {
                  KeyPoller.addFlags(this.owner, 8);
                  KeyPoller.setDirection(this.owner, !lowerHalf);
               }
            }

            boolean offTop = false;
            boolean offBottom = false;
            // The body counts as off screen only when it is more than FRAME_SIZE past either edge.
            if (KeyPoller.getBody(this.owner).position.y >= BaseGameScreen.SCREEN_H + FlickerSprite.FRAME_SIZE) {
               offBottom = true;
            } else if (KeyPoller.getBody(this.owner).position.y < -FlickerSprite.FRAME_SIZE) {
               offTop = true;
            }

            // the body left the screen vertically: handle the edge and stop this step
            if (offTop || offBottom) {
               KeyPoller.setEdge(this.owner, offTop, offBottom);
               KeyPoller.applyEdge(this.owner, offTop, offBottom);
               return false;
            }

            // Flag bits: 1 means a hand touches the body, 2 means isTouching, 4 means a hand is
            // inside its bounds, and 8 means the hold timed out.
            KeyPoller.addFlags(this.owner, KeyPoller.getLeftHand(this.owner).touches(KeyPoller.getBody(this.owner)) ? 1 : 0);
            KeyPoller.addFlags(this.owner, KeyPoller.getRightHand(this.owner).touches(KeyPoller.getBody(this.owner)) ? 1 : 0);
            KeyPoller.addFlags(this.owner, KeyPoller.isTouching(this.owner, KeyPoller.getBody(this.owner)) ? 2 : 0);
            KeyPoller.addFlags(this.owner, KeyPoller.getLeftHand(this.owner).isInside(KeyPoller.getLeftBound(), BaseGameScreen.HALF_SCREEN_H, KeyPoller.getTopBound(), KeyPoller.getRightBound()) ? 4 : 0);
            KeyPoller.addFlags(this.owner, KeyPoller.getRightHand(this.owner).isInside(KeyPoller.getLeftBound(), KeyPoller.getBottomBound(), KeyPoller.getTopBound(), BaseGameScreen.HALF_SCREEN_H) ? 4 : 0);
            if (KeyPoller.isRunning(this.owner)) {
               KeyPoller.finishStep(this.owner);
            }
         }

         if ((KeyPoller.getFlags(this.owner) & 2) != 0) {
            KeyPoller.getBody(this.owner).update();
         }

         // Bit 1 takes precedence over bit 2 when choosing which key to queue.
         if ((KeyPoller.getFlags(this.owner) & 1) != 0) {
            KeyPoller.queueKey(this.owner, 77);
         } else if ((KeyPoller.getFlags(this.owner) & 2) != 0) {
            KeyPoller.queueAltKey(this.owner, 76);
         }

         if ((KeyPoller.getFlags(this.owner) & 8) != 0) {
            this.owner.showToast(KeyPoller.getStatusTarget(this.owner), 2000, "lrgbld");
         }

         // Flags are cleared after use so that each step starts from zero.
         KeyPoller.setFlags(this.owner, 0);
         KeyPoller.getBody(this.owner).commit();
         KeyPoller.getLeftHand(this.owner).commit();
         KeyPoller.getRightHand(this.owner).commit();
         this.owner.refresh();
         KeyPoller.getFrameCanvas(this.owner).flush();
         KeyPoller.flushFrame(this.owner);
         return !KeyPoller.isRunning(this.owner);
      }
   }
}
