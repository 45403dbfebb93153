/*
 * Moves an animated sprite with a fixed icon, frame 21 of sprite 309, in one of three modes tested
 * through isAllowed. In mode 1 it reads the pointer, turns presses in the top half into an up flag
 * and presses in the bottom half into a down flag, and moves vertically at the currentOffset speed
 * until it reaches a limit. Mode 0 clamps horizontal travel and ties the moving animation to
 * horizontal speed. Mode 2 moves horizontally at a speed built from world values and an item
 * count, with the hit box turned off. Animation sequence 1 means moving and 0 means idle.
 */
import javax.microedition.lcdui.Graphics;

final class ScrollPanel extends MovingObject
{
  private AnimationPlayer animator;
  private Sprite icon;
  private int iconId;

  public ScrollPanel(int spriteId, GameScreen screen)
  {
    super(screen, Index.modeTwo);
    this.animator = new AnimationPlayer(ImageCache.getSprite(spriteId), 1);
    // Passed to drawWithFlags in paint.
    this.flags = 1;
    if (this.animator != null)
    {
      this.icon = ImageCache.getSprite(309);
      this.iconId = 21;
      this.animator.loop = true;
      int[] frameBounds = new int[4];
      this.animator.animation.getFrameBounds(frameBounds, this.animator.sequence, this.animator.frameIndex, 0, 0, 0);
      // The hit box width spans the frame's left to right bounds, and its height is the distance
      // above the origin taken from the top bound.
      int width = frameBounds[2] - frameBounds[0];
      int height = GraphicsUtil.absInt(frameBounds[1]);
      int halfIconWidth = this.icon.getFrameWidth(this.iconId) >> 1;
      int halfIconHeight;
      // The icon's half sizes are added to the hit box, with the icon shifted up by half its
      // height.
      setHitBox(width, height, 0, -(halfIconHeight = this.icon.getFrameHeight(this.iconId) >> 1), halfIconWidth, halfIconHeight);
    }
  }

  final void paint(Graphics graphics, int state)
  {
    if (!isState(state))
      return;
    if (this.animator == null)
      return;
    int[] bounds = getBounds();
    int viewX = this.scene.getViewport()[0];
    int viewY = this.scene.getViewport()[1];
    // The icon is drawn left of x by bounds[2], at bounds[1] from the viewport top, and does not
    // move with y.
    this.icon.drawFrame(graphics, this.iconId, viewX + (int)this.x - bounds[2], viewY + bounds[1], 0);
    int drawX = (int)this.x + viewX;
    int drawY = (int)this.y + viewY;
    this.animator.drawWithFlags(graphics, drawX, drawY, this.flags);
  }

  final void update()
  {
    super.update();
    this.animator.advance();
    if (isAllowed(1))
    {
      if ((this.animator != null) && (!checkFlag(4)) && (!isAnimating()))
      {
        setAnimating(true);
      }
      // These regions cover a 640 by 360 area, split at y 180 into an upper and a lower half.
      if (GameScreen2.containsPoint(GameScreen2.savedX2, GameScreen2.savedY2, 0, 0, 640, 360))
        GameScreen2.resetInput();
      if (GameScreen2.containsPoint(GameScreen2.cursorX3, GameScreen2.cursorY2, 0, 0, 640, 180))
        GameScreen2.addFlags(16388);
      if (GameScreen2.containsPoint(GameScreen2.cursorX3, GameScreen2.cursorY2, 0, 180, 640, 180))
        GameScreen2.addFlags(33024);
      int[] bounds = getBounds();
      int viewX = this.scene.getViewport()[0];
      int viewY = this.scene.getViewport()[1];
      boolean atTop = viewX + this.y - bounds[3] < 240.0F;
      boolean atBottom = viewY + this.y + bounds[3] > 365.0F;
      int counter;
      if (this.scene.getCounters() == null)
      {
        counter = -1;
      }
      else
      {
        counter = this.scene.getCounters().valueAt(4);
      }
      // A non-negative value in counter 4 holds the panel still.
      if (counter >= 0)
      {
        setVelocity(0.0F, 0.0F);
        return;
      }
      // Up takes priority when both flags are pressed.
      if ((GameScreen2.isFlagPressed(16388)) && (!atTop))
        setVelocity(0.0F, -currentOffset());
      else if ((GameScreen2.isFlagPressed(33024)) && (!atBottom))
        setVelocity(0.0F, currentOffset());
      else
        setVelocity(0.0F, 0.0F);

    }
    else if (isAllowed(0))
    {
      // Past x 180 the panel is stopped and placed at 180, 300.
      if (this.x > 180.0F)
      {
        setVelocity(0.0F, 0.0F);
        setPosition(180.0F, 300.0F);
      }
      if ((!isAnimating()) && (this.speedX != 0.0F))
        setAnimating(true);
      if ((isAnimating()) && (this.speedX == 0.0F))
        setAnimating(false);
    }
    else if (isAllowed(2))
    {
      // The speed is startX plus startY times item count 1; for example, 2 + 0.5 * 4 = 4.
      float speed = this.scene.getWorld().getStartX() + this.scene.getWorld().getStartY() * this.scene.getItems().getCount(1);
      setVelocity(speed, 0.0F);
      this.hitBox.setEnabled(false);
    }
  }

  private void setAnimating(boolean animating)
  {
    if (animating)
      this.animator.setSequenceLoop(1, true);
    else
      this.animator.setSequenceLoop(0, true);
  }

  private boolean isAnimating()
  {
    if (this.animator.sequence == 1)
      return true;
    return false;
  }

  final void react()
  {
    setAnimating(false);
    // Stopping the animation also sets value 3 of the scene items to -1.
    this.scene.getItems().setValue(3, -1);
  }

  private float currentOffset()
  {
    // Same form as mode 2's speed, using the end values and item count 2.
    return this.scene.getWorld().getEndX() + this.scene.getWorld().getEndY() * this.scene.getItems().getCount(2);
  }
}
