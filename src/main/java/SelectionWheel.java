/*
 * Runs a marker around a ring of item slots, slowing it as it goes, until it stops on a chosen
 * slot. layout must come first, since it creates the timer table and places sixteen slots
 * clockwise around a square. start primes the timer, and advance runs each tick to move the marker
 * or take a touch. paint draws the marker over the active slot and then every slot.
 */
import javax.microedition.lcdui.Graphics;

final class SelectionWheel implements PositionTable {
   private boolean turning;
   private boolean finished;
   private float speed;
   private int phase;
   private int[] origin;
   private int current;
   private SpriteItem[] slots;
   private TimerTable queue;
   private static int count = 0;
   /**
    * Bands of value and their step delays: 40 and up gives 1, 30 to 39 gives 2, 20 to 29 gives 3,
    * 10 to 19 gives 5 and 0 to 9 gives 11.
    */
   private static int[][] levelTable = new int[][]{{40, 1}, {30, 2}, {20, 3}, {10, 5}, {0, 11}};

   public SelectionWheel(int[] origin) {
      this.origin = origin;
   }

   /**
    * items needs at least sixteen entries, as indices 0 to 15 are placed.
    */
   final void layout(SpriteItem[] items) {
      this.queue = new TimerTable();
      this.slots = items;

      int i;
      for(i = 0; i < 5; ++i) {
         this.slots[i].setPosition(242 + i * 27, 127);
      }

      for(i = 0; i < 3; ++i) {
         this.slots[i + 5].setPosition(350, 127 + 27 * (i + 1));
      }

      for(i = 0; i < 5; ++i) {
         this.slots[i + 8].setPosition(242 + 27 * (4 - i), 235);
      }

      for(i = 0; i < 3; ++i) {
         this.slots[i + 13].setPosition(242, 127 + 27 * (3 - i));
      }

   }

   final void paint(Graphics g) {
      int active = -1;

      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null && this.slots[i].isActive()) {
            active = i;
            break;
         }
      }

      if(active >= 0) {
         int x = this.slots[active].getX();
         int y = this.slots[active].getY();
         Sprite marker = ImageCache.getSprite(310);
         marker.drawFrame(g, 6, this.origin[0] + x - 7, this.origin[1] + y - 16, 0);
      }

      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null) {
            this.slots[i].draw(g);
         }
      }

   }

   /**
    * A touched slot becomes current only while not turning; the active flag ends up on whichever
    * slot is current.
    */
   final void advance() {
      this.slots[this.current].setActive(false);

      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null && this.slots[i].collidesWithTouch()) {
            if(!this.turning) {
               this.current = i;
            }
         }
      }

      this.queue.consume(0);
      if(!this.queue.contains(0) && this.turning) {
         this.turning = false;
         this.finished = true;
         this.slots[this.current].setActive(true);
         return;
      }

      if(this.queue.contains(0)) {
         int end = this.queue.getEnd(0);
         // The marker moves only on ticks whose end value modulo speed equals phase, so a larger
         // speed means fewer moves.
         if(end % this.speed == this.phase) {
            int level = lookupLevel(this.queue.getEnd(0));
            if(this.speed != level) {
               this.setSpeed(level);
            }

            this.nextSlot();
         }
      }

      this.slots[this.current].setActive(true);
   }

   /**
    * Wraps to 0 and skips null slots, so at least one slot must be non-null.
    */
   private void nextSlot() {
      ++this.current;
      if(this.current >= this.slots.length) {
         this.current = 0;
      }

      while(this.slots[this.current] == null) {
         ++this.current;
         if(this.current >= this.slots.length) {
            this.current = 0;
         }
      }

   }

   final void reset() {
      this.current = -1;
      this.nextSlot();
   }

   /**
    * Returns -1 for negative values; for 25, i = 1 finds 20 <= 25 < 30 and returns 3.
    */
   private static int lookupLevel(int value) {
      int level = -1;

      for(int i = 0; i < levelTable.length - 1; ++i) {
         if(value >= levelTable[i][0] && i == 0) {
            level = levelTable[i][1];
            break;
         }

         if(value < levelTable[i][0] && value >= levelTable[i + 1][0]) {
            level = levelTable[i + 1][1];
            break;
         }
      }

      return level;
   }

   private void setSpeed(int level) {
      if(level <= 0) {
         this.speed = 1.0F;
      } else {
         if(this.speed <= 1.0F) {
            this.speed = 1.0F;
         }

         // Moves then keep falling on ticks with this remainder.
         this.phase = this.queue.getEnd(0) % level;
         this.speed = (float)level;
      }

   }

   final void clearSlot(int index) {
      this.slots[index] = null;
      this.nextSlot();
   }

   final void removeItem(int index) { this.clearSlot(index); }

   final boolean isTurning() {
      return this.turning;
   }

   final boolean isFinished() {
      return this.finished;
   }

   final void start(int target) {
      this.turning = true;
      this.finished = false;
      this.speed = 0.0F;
      this.reset();
      // If slot 0 holds an item, target 4 gives 3 steps, summed as 0 + 11 + 5 + 5 = 21 ticks.
      int steps = target - (this.current + 1);
      // sum the per-step delays needed to reach the target slot
      int duration = 0;

      for(int i = 0; i < steps; ++i) {
         duration += lookupLevel(duration);
      }

      this.queue.startTimer(0, duration, -1);
      this.setSpeed(1);
   }

   final void clearFinished() {
      this.finished = false;
   }

   final void selectItem(int target) { this.start(target); }

   final int getCurrent() {
      return this.current;
   }
}
