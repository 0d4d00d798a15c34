/*
 * A Runnable that moves a BasePanel's active player 5000 forward or back from startPosition,
 * stopping at limit, and updates the time display to the same value.
 */
package unnamed;

import com.quabevel.mobilesheetspro.ui.audio.BasePanel;

public final class SeekTask implements Runnable {
   public final int direction;
   public final BasePanel player;
   public final int startPosition;
   public final int limit;

   public SeekTask(BasePanel player, int startPosition, int limit, int direction) {
      this.direction = direction;
      this.player = player;
      this.startPosition = startPosition;
      this.limit = limit;
   }

   @Override
   public final void run() {
      int direction = this.direction;
      int limit = this.limit;
      int startPosition = this.startPosition;
      BasePanel player = this.player;
      // Direction 0 seeks forward and is capped at limit: start 58000 with limit 60000 gives
      // 60000. Any other direction seeks back and is floored at limit: start 3000 with limit 0
      // gives 0.
      switch(direction) {
         case 0:
            startPosition += 5000;
            if(startPosition <= limit) {
               limit = startPosition;
            }

            player.activePlayer.setPosition(limit);
            player.updateTimeDisplay(limit);
            return;
         default:
            startPosition -= 5000;
            if(startPosition >= limit) {
               limit = startPosition;
            }

            player.activePlayer.setPosition(limit);
            player.updateTimeDisplay(limit);
            return;
      }
   }
}
