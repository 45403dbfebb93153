/*
 * Entry point. The first startApp builds one GameScreen2 and starts it, and every startApp then
 * resumes that same instance. pauseApp pauses the canvas only once a game exists, and destroyApp
 * drops the game and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {
	public static CMidlet s_midlet = null;
	public static GameScreen2 s_game = null;
	public static Display s_display;

	public static final boolean IGB_INTERNET = true;

	public CMidlet() {
		s_midlet = this;
	}

	public void pauseApp() {
		if (s_game != null)
			GameCanvas.pause();
	}

	public void startApp() {
		s_display = Display.getDisplay(this);
		if (s_game == null) {
			s_game = new GameScreen2(this, s_display);
			s_game.start2();
		}
		s_game.resume();
	}

	public void destroyApp(boolean parType) {
		s_game = null;
		notifyDestroyed();
	}

	public static void exitApp() {
		s_midlet.destroyApp(true);
		s_midlet.notifyDestroyed();
	}

}
