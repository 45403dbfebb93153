/*
 * Keeps twenty integer counters and draws a framed panel only when its Index matches the value
 * given to paint. The panel shows a looping animation clipped inside the frame, then icons and
 * counts for the first eight counters. Indices 0 to 9 hold running totals and 10 to 19 act as
 * pending flags: addPair bumps both, and drainCompleted reports and clears the flags.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class HudPanel implements PositionTable {
   private Index counter;
   private int[] counts;
   private AnimationPlayer board;

   public HudPanel(int spriteId) {
      this.counts = new int[20];
      this.counter = new Index(Index.modeSix);
      this.board = new AnimationPlayer(ImageCache.getSprite(spriteId), 0);
      this.board.loop = true;
   }

   /**
    * The clip is saved, narrowed to the frame's inner area for the animation, and restored before
    * the frame is drawn on top, so the animation cannot spill outside it.
    */
   final void paint(Graphics g, int value) {
      if(this.counter.getValue() == value) {
         Sprite frame = ImageCache.getSprite(309);
         int frameWidth = frame.getFrameWidth(2);
         int frameHeight = frame.getFrameHeight(2);
         int clipX = g.getClipX();
         int clipY = g.getClipY();
         int clipWidth = g.getClipWidth();
         int clipHeight = g.getClipHeight();
         g.setClip(18, 16, frameWidth - 12, frameHeight - 18);
         // Moves the animation down by frame 0's height less its vertical offset; for example,
         // height 50 and offset -30 give 20.
         int offsetY = this.board.animation.getFrameHeight(0) - GraphicsUtil.absInt(this.board.animation.getFrameOffsetY(0));
         this.board.draw(g, 12 + (frameWidth >> 1), 10 + (frameHeight >> 1) + offsetY, 1);
         g.setClip(clipX, clipY, clipWidth, clipHeight);
         this.board.advance();
         frame.drawFrame(g, 2, 12, 10, 0);
         Sprite icons = ImageCache.getSprite(309);
         TextRenderer.setCharset(3);
         TextRenderer.setSpriteFrame(1);

         for(int slot = 0; slot < 8; ++slot) {
            // Slot 0 is drawn as one icon per unit, capped at eight and spaced 40 pixels apart;
            // the other slots show one icon and a number.
            if(slot == 0) {
               int count = this.counts[slot];
               int shown = count > 8?8:count;

               for(int i = 0; i < shown; ++i) {
                  icons.drawFrame(g, slot + 13, PositionTable.positions[0][0] + i * 40, PositionTable.positions[0][1], 0);
               }
            } else {
               // Slots 1 and 2 go in column 1 at rows 1 and 2, leaving its row 0 empty; slots 3 to
               // 7 fill column 2 from row 0.
               int row = slot;
               if(slot < 3) {
                  icons.drawFrame(g, slot + 13, PositionTable.positions[1][0], PositionTable.positions[1][1] + row * 40, 0);
                  String text = (new StringBuffer()).append("").append(this.counts[slot]).toString();
                  TextRenderer.drawAligned(g, text, PositionTable.positions[1][0] + 60, PositionTable.positions[1][1] + row * 40 + 5, 5);
               } else {
                  int lowerRow = slot - 3;
                  if(slot < 8) {
                     icons.drawFrame(g, slot + 13, PositionTable.positions[2][0], PositionTable.positions[2][1] + lowerRow * 40, 0);
                     String text = (new StringBuffer()).append("").append(this.counts[slot]).toString();
                     TextRenderer.drawAligned(g, text, PositionTable.positions[2][0] + 60, PositionTable.positions[2][1] + lowerRow * 40 + 5, 5);
                  }
               }
            }
         }

      }
   }

   final void addPair(int index, int amount) {
      this.addAt(index, amount);
      this.addAt(index + 10, amount);
   }

   /**
    * Returns the base index (0 to 9) of each non-zero flag in ascending order and zeroes only
    * those flags; the totals stay as they are.
    */
   final Vector drainCompleted() {
      Vector completed = new Vector();

      for(int i = 10; i < 20; ++i) {
         if(this.counts[i] != 0) {
            this.counts[i] = 0;
            completed.addElement(new Integer(i - 10));
         }
      }

      return completed;
   }

   final void addAt(int index, int amount) {
      this.counts[index] += amount;
   }

   /**
    * Adds to the entry instead of replacing it.
    */
   final void setValue(int index, int amount) { this.addAt(index, amount); }

   final void add(int index, int amount) { this.addPair(index, amount); }

   final int getCount(int index) {
      return this.counts[index];
   }
}
