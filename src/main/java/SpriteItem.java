/*
 * Holds one frame of a sprite fetched from ImageCache, with a position and an active flag. Frame
 * width and height are read once in the constructor and used by collidesWithTouch, which tests the
 * bare position. draw shifts the frame by offsets[0] and offsets[1], so the array needs at least
 * two entries.
 */
import javax.microedition.lcdui.Graphics;

final class SpriteItem
{
	private Sprite image;
	private int frame;
	private int posX;
	private int posY;
	private int transform;
	private int width;
	private int height;
	private boolean active;
	private int offsets[];
	
	public SpriteItem(int image, int frame, int flags, int[] offsets)
	{
		this.image = ImageCache.getSprite(image);
		this.frame = frame;
		transform = 0;
		this.offsets = offsets;
		setPosition(0, 0);
		width = this.image.getFrameWidth(this.frame);
		height = this.image.getFrameHeight(this.frame);		
	}
	
	final void setPosition(int x, int y)
	{
		posX = x;
		posY = y;
	}

	final int getX()
	{
		return posX;
	}
	
	final int getY()
	{
		return posY;
	}
	
	final boolean isActive()
	{
		return active;
	}
	
	final void setActive(boolean flag)
	{
		active = flag;
	}
	
	final boolean collidesWithTouch()
	{
			return GameScreen2.hitTestCursorRect(posX, posY, width, height);		
	}

	final void draw(Graphics g)
	{
		image.paint(g, frame, offsets[0] + posX, offsets[1] + posY, transform);
	}
}
