/*
 * Draws one sprite from ImageCache at a stored position and switches it between two frames:
 * setPlaying shows endFrame when true and startFrame when false. Leaving endFrame raises a
 * finished flag that consumeFinished reads once and clears. Both the constructor and setFrames go
 * through configure, where -1 means keep the current value.
 */
import javax.microedition.lcdui.Graphics;

/**
 * sprite image that switches between a start and an end frame
 */

final class Animator {
	private int posX;
	private int posY;
	private int width;
	private int height;
	private boolean finished;
	private Sprite image;
	private int frame;
	private int startFrame;
	private int endFrame;

	public Animator(int pgX, int pgY, int pgWhich, int startFraming,
			int endFraming) {
		configure(pgX, pgY, pgWhich, startFraming, endFraming);
	}

	final void setFrames(int startFraming, int endFraming) {
		configure(-1, -1, -1, startFraming, endFraming);
	}

	/**
	 * Every argument may be -1 to keep its field, but width and height are always re-measured from
	 * the startFraming argument; when pgWhich is -1 the stored sprite is measured.
	 */
	private void configure(int pgX, int pgY, int pgWhich, int startFraming,
			int endFraming) {
		if (pgX != -1)
			posX = pgX;
		if (pgY != -1)
			posY = pgY;
		Sprite bottom;
		if (pgWhich != -1) {
			image = ImageCache.getSprite(pgWhich);
			bottom = ImageCache.getSprite(pgWhich);
		} else {
			bottom = image;
		}
		if (startFraming != -1) {
			if (startFrame != startFraming)
				startFrame = startFraming;
		}
		if (endFraming != -1) {
			if (endFrame != endFraming)
				endFrame = endFraming;
		}
		width = bottom.getFrameWidth(startFraming);
		height = bottom.getFrameHeight(startFraming);
	}

	/**
	 * returns whether the end frame was left since the last call and clears
	 * the flag
	 */
	final boolean consumeFinished() {
		boolean result = finished;
		finished = false;
		return result;
	}

	final void draw(Graphics g) {
		if (image == null)
			return;
		image.draw(g, frame, posX, posY, 0);
	}

	final void setPlaying(boolean playing) {
		// Example with startFrame 0 and endFrame 2: setPlaying(true) shows frame 2, then
		// setPlaying(false) sets finished and shows frame 0; calling setPlaying(false) again
		// leaves finished alone because frame is 0.
		boolean isOver = (frame == endFrame) ? true : false;
		if ((isOver) && (!playing)) {
			finished = true;
		}
		if (playing) {
			frame = endFrame;
		} else {
			frame = startFrame;
		}
	}

	final int getHeight() {
		return height;
	}

	final int getWidth() {
		return width;
	}

	/**
	 * Moves the sprite only; frames, size and the finished flag stay as they are.
	 */
	final void reset(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

}
