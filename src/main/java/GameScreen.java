/*
 * Runs one level: loadLevel reads a byte stream into a Timeline, a HudPanel, two reels, a
 * MapScene, effects and a TimesTable, then sets ready. Before that, render and update do nothing.
 * update drives the state: 0 at start, 1 when counter 1 runs out, 2 after the rankings are sent, 3
 * when counter 5 runs out, and 4 or more once GameMain moves it on, when only the result table
 * runs. Timers and values are kept in a TimerTable under small integer keys, which must exist
 * before any of its getters are used. render draws the layers clipped to the viewport, or the
 * result table from state 4.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Level screen.
 */
public final class GameScreen implements PositionTable {
	/**
	 * bounding for screen space allocated
	 */
	private int[] viewport;
	private Index clock;
	private Timeline world;
	private MapScene sprites;
	private HudPanel items;
	private ModelHolder effects;
	/**
	 * reel animation
	 */
	private Scroller leftReel, rightReel;
	/**
	 * the state of the level
	 */
	private int state;
	static GameScreen current;
	/**
	 * timers used in level
	 */
	private TimerTable counters;
	private TimesTable resultScreen;
	/**
	 * set once a level has been loaded
	 */
	private boolean ready;

	/**
	 * The viewport is set to 640 by 360 at the origin and the layer clock starts at 0.
	 */
	public GameScreen(int x, int y, int width, int height) {
		this.viewport = new int[4];
		this.viewport[0] = 0;
		this.viewport[1] = 0;
		this.viewport[2] = 640;
		this.viewport[3] = 360;
		this.clock = new Index(0);
	}

	final void render(Graphics g) {
		if (ready == false)
			return;
		if (hasWorld() == false)
			return;
		// The caller's clip is saved here and restored at the end, so drawing outside the viewport
		// is cut off only during this call.
		final int tx = g.getClipX();
		final int ty = g.getClipY();
		final int tw = g.getClipWidth();
		final int th = g.getClipHeight();
		g.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
		g.setColor(0x000000);
		g.fillRect(viewport[0], viewport[1], viewport[2], viewport[3]);
		if (state < 4) {
			// Each pass draws one layer of reels, scene, effects and HUD, so later layers cover
			// earlier ones.
			for (int i = 0; i < Index.modeEight; i++) {
				clock.setValue(i);
				leftReel.paint(g, clock.getValue());
				rightReel.paint(g, clock.getValue());
				sprites.paintScene(g, clock.getValue());
				final int frame = clock.getValue();
				effects.listener.paintFrame(g, frame);
				if (effects.view != null) {
					effects.view.paintFrame(g, frame);
				}
				items.paint(g, clock.getValue());
				if (isState(0)) {
					TextRenderer.setCharset(4);
					TextRenderer.setSpriteFrame(3);
					// In state 0 counter 1's value is shown divided by 10 in the centre; for
					// example 95 shows as 9.
					TextRenderer.drawAligned(g, "" + getValue(1) / 10,
							viewport[2] >> 1, viewport[3] >> 1, 3);

				} else {
					TextRenderer.setCharset(3);
					TextRenderer.setSpriteFrame(2);
					TextRenderer.setGlyphColor(g, 2066687, -14257310, 4);
					TextRenderer.drawAligned(g, "" + getValue(0) / 10, 470,
							50, 1);
					TextRenderer.setMode((byte) 1);
					TextRenderer.setGlyphColor(g, -1, -15641174, 4);
					final String text = GameScreen2.getSecondaryString(367);
					TextRenderer.drawAligned(g, text, 460, 50, 8);
					TextRenderer.setMode((byte) 2);
					TextRenderer.drawAligned(g, "" + getValue(2), 240, 54, 1);
					TextRenderer.setMode((byte) 1);
					TextRenderer.setGlyphColor(g, -1, -15619499, 4);
					final String text2 = GameScreen2.getSecondaryString(1370);
					TextRenderer.drawAligned(g, text2, 210, 50, 8);

				}
			}
			if (isState(2) || isState(3)) {
				final Sprite wait = ImageCache.getSprite(312);
				// Centres frame 0 of the sprite: with a frame 100 wide, x is 0 + 320 - 50 = 270.
				wait.draw(
						g,
						0,
						viewport[0] + (viewport[2] >> 1)
								- (wait.getFrameWidth(0) >> 1),
						viewport[1] + (viewport[3] >> 1)
								- (wait.getFrameHeight(0) >> 1),
						0);
			}

		} else {
			resultScreen.paint(g);
		}
		g.setClip(tx, ty, tw, th);
	}

	final void update() {
		if (ready == false)
			return;
		if (hasWorld() == false)
			return;
		if (state >= 4) {
			if (resultScreen.isVisible()) {
				resultScreen.update();
			}
			return;
		}
		// Counter 5 is started with 30 when state 2 begins, so this ends the waiting phase.
		if (getCount(5) == 0)
			state = 3;
		if ((isFlagSet(0) == false || hasBonus(0) == false)
				&& isFlagSet(5) == false && isState(1)) {
			// Each row holds an item type from 4 to 7 and its count; the third column stays 0.
			// Afterwards state 2 stops this block from sending again.
			final int[][] scores = new int[4][3];
			int index = 4;
			for (int i = 0; i < scores.length; i++, index++) {
				scores[i][0] = index;
				scores[i][1] = getItemCount(index);
			}
			final int time = getValue(2);
			final int level = getValue(3);
			final int score = getItemCount(9);
			GameScreen2.activeConnection.sendRankings(time, level, score, scores);
			state = 2;
			setCounter(5, 30, -1);
			setReelsActive(true);
		}
		if (getCount(1) == 0) {
			state = 1;
		}
		// In state 1 counter 0 is consumed every frame, and unless key 4 is present the time from
		// computeTime is stored as the limit of counter 2, and of counter 3 while item 8 has none
		// left.
		if (isState(1)) {
			getCount(0);
			if (isFlagSet(4) == false) {
				final int time = (int) GraphicsUtil.absFloat(computeTime());
				getCount(2);
				setValue(2, time);
				if (getItemCount(8) <= 0) {
					getCount(3);
					setValue(3, time);
				}
			}
		}
		sprites.update();
		if (isState(1)) {
			if (isFlagSet(4)) {
				setReelsActive(false);
			} else {
				setReelsActive(true);
			}
		}
		// The reels stay still in state 0.
		if (state > 0) {
			leftReel.update();
			rightReel.update();
		}
		// A finished effect animator is dropped once its frame reaches 0 or less.
		if ((effects.view != null) && (effects.view.getCurrentFrame() <= 0)) {
			effects.view = null;
		}
		// Completed item 1 re-aims the reels and refreshes the scene; completed item 8 starts a
		// new effect animator.
		final Vector<Integer> indexes = items.drainCompleted();
		if (indexes.isEmpty() == false) {
			for (int i = 0; i < indexes.size(); i++) {
				switch (indexes.elementAt(i)) {
				case 1:
					leftReel.setStep(((int) computeTime() + 4), 0);
					rightReel.setStep((int) computeTime(), 0);
					sprites.refresh();
					continue;
				case 8:
					effects.view = new FrameAnimator(effects);
					continue;
				default:
					continue;
				}

			}
		}
	}

	final void setRankings(int[][] references) {
		resultScreen.setRankings(references);
	}

	final void setResultText(String message) {
		resultScreen.setMessage(message);
	}

	/**
	 * reads the level data and sets up the screen
	 */
	final void loadLevel(ByteReader2 data) {
		// The stream order is: start id and x, y; end left, top, width, height, depth; item count
		// and pairs; event count and records; the bounds record; value count and records. The y
		// and top values are stored negated.
		world = new Timeline();
		final int id = data.readInt();
		final float x = data.readInt();
		final float y = data.readInt();
		world.setStart(id, x, -y);
		final float left = data.readInt();
		final float top = data.readInt();
		final int width = data.readInt();
		final int height = data.readInt();
		final int depth = data.readInt();
		world.setEnd(left, -top, width, height, depth);
		int count = data.readInt();
		// The panel is created only on the first load; later loads add their items to the same
		// panel.
		if (items == null) {
			items = new HudPanel(world.getKind());
		}
		for (int i = 0; i < count; i++) {
			final byte type = data.readByte();
			final int action = data.readInt();
			items.addAt(type, action);
		}
		final int move = data.readInt();
		for (int i = 0; i < move; i++) {
			final byte first = data.readByte();
			final byte second = data.readByte();
			final int value = data.readInt();
			final byte third = data.readByte();
			world.addEvent(first, second, third, value);
		}
		final int addFirst = data.readInt();
		final int addSecond = data.readInt();
		final int addValue = data.readInt();
		final byte addType = data.readByte();
		world.setBounds(addFirst, addSecond, addType, addValue);
		count = data.readInt();
		for (int i = 0; i < count; i++) {
			final int key = data.readInt();
			final byte type = data.readByte();
			final int value = data.readInt();
			world.putValue(key, type, value);
		}
		// Counters 0 and 1 take the world's width and height; counters 2 and 3 start at 1.
		setCounter(0, world.getWidth(), -1);
		setCounter(1, world.getHeight(), -1);
		setCounter(2, 1, 0);
		setCounter(3, 1, 0);
		leftReel = new Scroller(ImageCache.getSprite(309), 0, viewport);
		rightReel = new Scroller(ImageCache.getSprite(309), 1, viewport);
		// The left reel is offset by 4 steps from the right one, as when item 1 completes in
		// update.
		leftReel.setStep(((int) computeTime() + 4), 0);
		leftReel.setActive(true);
		rightReel.setStep(((int) computeTime()), 0);
		rightReel.setActive(true);
		sprites = new MapScene();
		sprites.initScene(this);
		effects = new ModelHolder(this);
		resultScreen = new TimesTable(viewport);
		ready = true;
		state = 0;
	}

	private boolean hasWorld() {
		return (world != null);
	}

	/**
	 * Start x plus start y times item 1's count; for example 10 + (-2 * 3) gives 4.
	 */
	private float computeTime() {
		return (world.getStartX() + (world.getStartY() * items.getCount(1)));
	}

	/**
	 * Tests item 0 only, whatever type is passed.
	 */
	final boolean hasBonus(int type) {
		if (items.getCount(0) > 0) {
			return true;
		}
		return false;
	}

	private int getItemCount(int type) {
		return items.getCount(type);
	}

	private void setReelsActive(boolean active) {
		leftReel.setActive(active);
		rightReel.setActive(active);
	}

	final int getState() {
		return state;
	}

	final int getPhase() {
		return getState();
	}

	/**
	 * Compares the state for equality; the argument is not treated as a bit mask.
	 */
	final boolean isState(int mask) {
		if (state == mask) {
			return true;
		}
		return false;
	}

	final void setState(int newState) {
		state = newState;
	}

	private void setCounter(int key, int value, int finalFrame) {
		if (counters == null) {
			counters = new TimerTable();
		}
		counters.startTimer(key, value, finalFrame);
	}

	final TimerTable getCounters() {
		return counters;
	}

	final Timeline getWorld() {
		return world;
	}

	final HudPanel getItems() {
		return items;
	}

	/**
	 * These helpers need counters, which loadLevel creates through setCounter.
	 */
	private int getCount(int key) {
		return counters.consume(key);
	}

	private int getValue(int key) {
		return counters.getEnd(key);
	}

	private boolean isFlagSet(int key) {
		return counters.contains(key);
	}

	private void setValue(int key, int time) {
		counters.setLimit(key, time);
	}

	final int[] getViewport() {
		return viewport;
	}

}
