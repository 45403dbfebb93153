/*
 * Holds the single game driver that renders and updates each frame, routing to the level screen in
 * scene 2 or the main screen in scene 3. A ResultPanel and a ScrollTicker are drawn above the
 * scene. While the panel is visible or the ticker scrolls up, the scene is neither drawn nor
 * updated. start must run first: it creates both objects and sets running, and until then render
 * and update return at once.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMain {
	private boolean running;
	public static GameMain instance;
	/** 2 - game screen, 3 - main screen */
	private int scene;
	private ResultPanel session;
	private ScrollTicker overlay;

	/**
	 * Launches the timer thread and enters screen 42 before the instance exists; setScene calls
	 * this lazily when nothing is set up yet.
	 */
	public static void init() {
		TimerThread.launch();
		GameScreen2.enterScreen(42);
		instance = new GameMain();
	}

	/**
	 * sets the active scene
	 */
	public static void setScene(int id) {
		if (instance == null)
			GameMain.init();
		instance.scene = id;
	}

	public final void render(Graphics g) {
		if (!running)
			return;
		if (!session.isVisible() && !overlay.isScrollingUp()) {
			switch (scene) {
			case 2:
				GameScreen.current.render(g);
				break;
			case 3:
				MainScreen.instance.paint(g);
				break;
			}
		}
		if (session != null) {
			session.paint(g);
		}
		if (overlay != null) {
			overlay.paint(g);
		}
	}

	public final void update() {
		if (!running)
			return;
		// Once the panel reports completion and GameScreen2.resolveHitAreas succeeds, the panel is
		// hidden and the ticker starts.
		if (session.isVisible() && session.isComplete()) {
			if (GameScreen2.resolveHitAreas()) {
				session.setVisible(false);
				setPaused(true);
			}
		}
		if (session != null) {
			session.update();
		}
		if (overlay != null) {
			overlay.step();
		}
		boolean isOver = false;
		// Moving the level from state 3 to 4 makes this fire on one frame only, so the ticker is
		// started once when a level ends.
		switch (scene) {
		case 2:
			if (GameScreen.current.isState(3)) {
				isOver = true;
				GameScreen.current.setState(4);
			}
			break;
		}
		if (isOver) {
			setPaused(true);
		}
		if (session.isVisible() || overlay.isScrollingUp())
			return;
		switch (scene) {
		case 2:
			GameScreen.current.update();
			break;
		case 3:
			MainScreen.instance.update();
			break;
		}
	}

	/**
	 * Starts the ticker with true whatever isPause is.
	 */
	private void setPaused(boolean isPause) {
		overlay.start(true);
	}

	final void resume() {
		overlay.requestClose(true);
	}

	final void setMode(int i) {
		session.setStep(i);
	}

	final void start(String str, String figure) {
		session = new ResultPanel(str, figure);
		// The ticker covers a fixed 640 by 360 area at the origin.
		final int[] vp = { 0, 0, 640, 360 };
		overlay = new ScrollTicker(vp);
		session.setVisible(true);
		setMode(0);
		running = true;
	}
}
