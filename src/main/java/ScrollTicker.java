/*
 * Draws two black bands that close in from the top and bottom edges, each edged by frame 22 of
 * sprite 309, where bounds[2] is the width and bounds[3] the height. start resets the bands to
 * zero, and each step moves them 30 pixels until they meet at half the height.
 */
import javax.microedition.lcdui.Graphics;

final class ScrollTicker
{
  private int[] bounds;
  private boolean scrollingUp;
  private boolean active;
  private boolean closing;
  private int offset;

  public ScrollTicker(int[] bounds)
  {
    this.bounds = bounds;
  }

  final void start(boolean closing)
  {
    this.scrollingUp = true;
    this.active = true;
    this.offset = 0;
    this.closing = closing;
  }

  final void paint(Graphics graphics)
  {
    if (!this.active)
      return;
    // top band
    int i = graphics.getClipX();
    int j = graphics.getClipY();
    int k = graphics.getClipWidth();
    int m = graphics.getClipHeight();
    graphics.clipRect(0, 0, this.bounds[2], this.offset);
    graphics.setColor(0);
    graphics.fillRect(0, 0, this.bounds[2], this.offset);
    Sprite topSprite;
    (topSprite = ImageCache.getSprite(309)).drawFrame(graphics, 22, 0, this.offset - topSprite.getFrameHeight(22), 0);
    graphics.setClip(i, j, k, m);
    // bottom band
    int n = graphics.getClipX();
    int i1 = graphics.getClipY();
    int i2 = graphics.getClipWidth();
    int i3 = graphics.getClipHeight();
    int bottomY = this.bounds[3] - this.offset;
    graphics.clipRect(0, bottomY, this.bounds[2], this.offset);
    graphics.setColor(0);
    graphics.fillRect(0, bottomY, this.bounds[2], this.offset);
    Sprite bottomSprite;
    (bottomSprite = ImageCache.getSprite(309)).drawFrame(graphics, 22, 0, bottomY, 0);
    graphics.setClip(n, i1, i2, i3);
  }

  final void step()
  {
    if (!this.active)
      return;
    this.offset += (this.scrollingUp ? 30 : -30);
    // For example, a height of 360 gives a limit of 180, reached on the sixth step; a non-closing
    // ticker then holds the bands there, and a closing one draws them back until offset is 0,
    // while active stays true.
    if (this.offset >= this.bounds[3] >> 1)
    {
      this.offset = this.bounds[3] >> 1;
      this.scrollingUp = (!this.closing);
    }
    if (this.offset <= 0)
      this.offset = 0;
  }

  final boolean isScrollingUp()
  {
    return this.scrollingUp;
  }

  final void requestClose(boolean flag_noOption)
  {
    // Takes effect the next time the bands reach half height; the argument is not used.
    this.closing = true;
  }
}
