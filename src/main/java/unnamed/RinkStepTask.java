package unnamed;

import org.nordetec.MainMidlet;

/**
 * One step of the rink game. execute returns true once the game has stopped.
 */
final class RinkStepTask implements Action {
   private final RinkGame owner;

   RinkStepTask(RinkGame owner) {
      this.owner = owner;
   }

   public final boolean execute() {
      if (!RinkGame.isRunning(this.owner)) {
         return true;
      } else {
         if (RinkGame.isTickDue(this.owner)) {
            long now = MainMidlet.currentTimeMillis();
            // The elapsed time since the last tick is narrowed to int before it is stored.
            RinkGame.setElapsed(this.owner, (int)(now - RinkGame.getLastTick(this.owner)));
            RinkGame.setLastTick(this.owner, now);
            // Both hand targets are reset each tick before input moves them.
            RinkGame.getLeftHand(this.owner).target.set(Vector2.ZERO);
            RinkGame.getRightHand(this.owner).target.set(Vector2.ZERO);
            RinkGame.setKeyState(this.owner, RinkGame.getPrimaryKeys(this.owner).getKeyStates());
            if (RinkGame.hasLeftGrab(this.owner)) {
               RinkGame.getLeftHand(this.owner).moveBy(RinkGame.getLeftKeyStep(this.owner));
            }

            // The key state is replaced by the secondary keys' state before the pull moves.
            // Keep this order.
            RinkGame.setKeyState(this.owner, RinkGame.getSecondaryKeys(this.owner).getKeyStates());
            RinkGame.getLeftHand(this.owner).moveBy(RinkGame.getLeftPull(this.owner));
            if (RinkGame.hasRightGrab(this.owner)) {
               RinkGame.getRightHand(this.owner).moveBy(RinkGame.getRightKeyStep(this.owner));
            }

            RinkGame.getRightHand(this.owner).moveBy(RinkGame.getRightPull(this.owner));
            RinkGame.getBody(this.owner).setStepTime(30);
            RinkGame.getLeftHand(this.owner).setStepTime(30);
            RinkGame.getRightHand(this.owner).setStepTime(30);
            boolean lowerHalf = RinkGame.getBody(this.owner).position.y >= BaseGameScreen.HALF_SCREEN_H;
            // Switching halves restarts the hold timer.
            if (RinkGame.isHeld(this.owner) != lowerHalf) {
               RinkGame.setHoldTime(this.owner, 0L);
               RinkGame.setHeld(this.owner, lowerHalf);
            } else {
               RinkGame.addHoldTime(this.owner, RinkGame.getElapsed(this.owner));
               // After more than 8000 ms in the same half, flag 8 is set and the body is served to
               // the other half.
               if (RinkGame.getHoldTime(this.owner) > 8000L) {
                  RinkGame.addFlags(this.owner, 8);
                  RinkGame.serveHeld(this.owner, !lowerHalf);
               }
            }

            boolean offTop = false;
            boolean offBottom = false;
            // The body counts as off screen only when it is more than FRAME_SIZE past either edge.
            if (RinkGame.getBody(this.owner).position.y >= BaseGameScreen.SCREEN_H + SpinningSprite.FRAME_SIZE) {
               offBottom = true;
            } else if (RinkGame.getBody(this.owner).position.y < -SpinningSprite.FRAME_SIZE) {
               offTop = true;
            }

            // the body left the screen vertically: serve the body, score the goal and stop this step
            if (offTop || offBottom) {
               RinkGame.serveAfterGoal(this.owner, offTop, offBottom);
               RinkGame.scoreGoal(this.owner, offTop, offBottom);
               return false;
            }

            // Flag bits: 1 means a hand touches the body, 2 means touchesWall, 4 means a hand is
            // inside its bounds, and 8 means the hold timed out.
            RinkGame.addFlags(this.owner, RinkGame.getLeftHand(this.owner).touches(RinkGame.getBody(this.owner)) ? 1 : 0);
            RinkGame.addFlags(this.owner, RinkGame.getRightHand(this.owner).touches(RinkGame.getBody(this.owner)) ? 1 : 0);
            RinkGame.addFlags(this.owner, RinkGame.touchesWall(this.owner, RinkGame.getBody(this.owner)) ? 2 : 0);
            RinkGame.addFlags(this.owner, RinkGame.getLeftHand(this.owner).isInside(RinkGame.getLeftBound(), BaseGameScreen.HALF_SCREEN_H, RinkGame.getRightBound(), RinkGame.getBottomBound()) ? 4 : 0);
            RinkGame.addFlags(this.owner, RinkGame.getRightHand(this.owner).isInside(RinkGame.getLeftBound(), RinkGame.getTopBound(), RinkGame.getRightBound(), BaseGameScreen.HALF_SCREEN_H) ? 4 : 0);
            if (RinkGame.isRunning(this.owner)) {
               RinkGame.finishStep(this.owner);
            }
         }

         if ((RinkGame.getFlags(this.owner) & 2) != 0) {
            RinkGame.getBody(this.owner).update();
         }

         // Bit 1 takes precedence over bit 2 when choosing which sound to play.
         if ((RinkGame.getFlags(this.owner) & 1) != 0) {
            RinkGame.playHitSound(this.owner, 77);
         } else if ((RinkGame.getFlags(this.owner) & 2) != 0) {
            RinkGame.playWallSound(this.owner, 76);
         }

         if ((RinkGame.getFlags(this.owner) & 8) != 0) {
            this.owner.showToast(RinkGame.getHoldMessage(this.owner), 2000, "lrgbld");
         }

         // Flags are cleared after use so that each step starts from zero.
         RinkGame.setFlags(this.owner, 0);
         RinkGame.getBody(this.owner).commit();
         RinkGame.getLeftHand(this.owner).commit();
         RinkGame.getRightHand(this.owner).commit();
         this.owner.refresh();
         RinkGame.getOwnKeys(this.owner).flush();
         RinkGame.countTick(this.owner);
         return !RinkGame.isRunning(this.owner);
      }
   }
}
