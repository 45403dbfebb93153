/*
 * Steps through one sequence of a Sprite frame by frame and draws the current frame. Callers pick
 * a sequence with setSequence or one of its aliases, call advance (or update/tick) once per game
 * tick, then draw. Each frame stays up for as many calls as the sprite's delay for it. At the end
 * of the sequence the player either holds the last frame or wraps to the first when loop is set.
 */
import javax.microedition.lcdui.Graphics;

public final class AnimationPlayer {
  public Sprite animation;

  public int sequence;

  public int frameIndex;

  public int tick;

  public int priority;

  public int speed;

  public boolean loop;

  /**
   * Set when advance runs past the last frame; it lets setSequence restart a sequence that has
   * already ended.
   */
  private boolean finished;

  public int delay;

  /**
   * True on the last frame once tick reaches that frame's delay minus one, so with a delay of 3 it
   * is true at tick 2; it is computed from frameIndex and tick alone.
   */
  public final boolean isFinished() {
    if (frameIndex >= animation.getSequenceLength(sequence) - 1 &&
        tick >= animation.getFrameDelay(sequence, frameIndex) - 1) {
      return true;
    }
    return false;
  }

  public AnimationPlayer() {
    reset();
  }

  public final void reset() {
    sequence = 0;
    frameIndex = 0;
    tick = 0;
    finished = false;
    loop = false;
    delay = 0;
  }

  public final void rewind() { reset(); }

  public AnimationPlayer(Sprite animation) {
    setAnimation(animation);
  }

  public AnimationPlayer(Sprite animation, int sequence) {
    setAnimation(animation);
    setSequence(sequence);
  }

  /**
   * Restarts only when the sequence differs or the old one finished, so calling it every tick
   * keeps the animation playing; it clears loop, which is why setSequenceLoop sets loop
   * afterwards.
   */
  public final void setSequence(int sequence) {
    if (sequence != this.sequence || finished) {
      this.sequence = sequence;
      frameIndex = 0;
      tick = 0;
      finished = false;
      loop = false;
    }
  }

  public final void setSequenceLoop(int sequence, boolean loop) {
    setSequence(sequence);
    this.loop = loop;
  }

  public final void setAnimation(int sequence, boolean loop) { setSequenceLoop(sequence, loop); }

  public final void play(int sequence, boolean loop) { setSequenceLoop(sequence, loop); }

  public final void show(int sequence, boolean loop) { setSequenceLoop(sequence, loop); }

  public final void setFrame(int sequence, boolean loop) { setSequenceLoop(sequence, loop); }

  public final void setAnimation(Sprite animation) {
    this.animation = animation;
    reset();
  }

  public final void setSprite(Sprite animation) { setAnimation(animation); }

  public final void update() { advance(); }

  public final void tick() { advance(); }

  public final void advance() {
    if (animation == null) {
      return;
    }
    // A negative tick pauses the player, and a frame delay of zero holds the current frame.
    if (tick < 0) {
      return;
    }
    int frameDelay = animation.getFrameDelay(sequence, frameIndex);
    if (frameDelay == 0) {
      return;
    }
    // With a delay of 3, the first and second calls return at the next check and the third resets
    // tick and moves to the next frame.
    tick++;
    if (frameDelay > tick) {
      return;
    }
    tick = 0;
    frameIndex++;
    // Past the end, a non-looping player steps back and holds the last frame, while a looping one
    // restarts at frame 0; both mark finished.
    if (frameIndex >= animation.getSequenceLength(sequence)) {
      finished = true;
      if (!loop) {
        frameIndex--;
      } else {
        frameIndex = 0;
      }
    }
  }

  public final void draw(Graphics g, int x, int y) {
    if (animation != null)
      animation.drawAnimationFrame(g, sequence, frameIndex, x, y, 0, 0, 0);
  }

  public final void drawWithFlags(Graphics g, int x, int y, int flags) {
    if (animation != null)
      animation.drawAnimationFrame(g, sequence, frameIndex, x, y, flags, 0, 0);
  }

  public final void draw(Graphics g, int x, int y, int flags) { drawWithFlags(g, x, y, flags); }

  public final void drawFrame(Graphics g, int x, int y, int flags) { drawWithFlags(g, x, y, flags); }

  public final void drawAnchored(Graphics g, int x, int y, int flags) { drawWithFlags(g, x, y, flags); }

  public final void paint(Graphics g, int x, int y, int flags) { drawWithFlags(g, x, y, flags); }
}
