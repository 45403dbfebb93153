/**
 * Layout of the on-screen (touch) buttons. On a touch screen the menus
 * leave out their decorative frames and the map shows touch buttons; on a
 * screen smaller than the 640x360 layout the menus use their compact form.
 * The button rectangles are the parts of the UI sheet's control frame
 * (GameScreen2.currentFrame, frame CONTROL_FRAME, the frame whose parts
 * ItemGrid also reads as its control areas).
 */
final class Buttons {
    private static final int CONTROL_FRAME = 89;
    private static final int LAYOUT_WIDTH = 640;
    private static final int LAYOUT_HEIGHT = 360;

    private static boolean measured;
    private static boolean touch;
    private static boolean compact;
    private static int[][] rects;

    private static void measure() {
        if (measured || GameCanvas.instance == null) {
            return;
        }
        touch = GameCanvas.instance.hasPointerEvents();
        compact = GameCanvas.instance.getWidth() < LAYOUT_WIDTH || GameCanvas.instance.getHeight() < LAYOUT_HEIGHT;
        measured = true;
    }

    /** forgets the measured screen and the button rectangles; they are read again when next used */
    static void reset() {
        measured = false;
        rects = null;
    }

    /** the menus' compact form, which leaves out their key frames and lays the quest log out without its panels:
     *  the flag MessageBoard reads as isCompact (MenuScreen's branch for it has no coordinates of its own, so it is
     *  not the form of a 640x360 touch screen) */
    static boolean isTouchLayout() {
        return isCompactLayout();
    }

    /** the screen takes touch input */
    static boolean hasTouch() {
        measure();
        return touch;
    }

    static boolean isActive() {
        return isTouchLayout();
    }

    static boolean isHidden() {
        return isTouchLayout();
    }

    /** the screen is smaller than the 640x360 layout */
    static boolean isCompactLayout() {
        measure();
        return compact;
    }

    static boolean isCompact() {
        return isCompactLayout();
    }

    /** a popup's buttons are shown over the map: the map takes no input until it closes */
    static boolean isShown() {
        return GameScreen2.isPopupShown();
    }

    /** the touch pills (scroll up/down) exist only on a touch screen */
    static boolean isBlocked() {
        return !hasTouch();
    }

    /** the UI sheet is not loaded yet, nothing can be laid out or drawn */
    static boolean isBusy() {
        return GameScreen2.currentFrame == null;
    }

    private static int[] rect(int id) {
        if (rects == null) {
            rects = new int[8][];
        }
        if (id < 0 || id >= rects.length) {
            return new int[4];
        }
        if (rects[id] == null && GameScreen2.currentFrame != null) {
            rects[id] = new int[4];
            GameScreen2.currentFrame.getRect(CONTROL_FRAME, id, rects[id], 0);
        }
        return rects[id] != null ? rects[id] : new int[4];
    }

    static int getX(int id) {
        return rect(id)[0];
    }

    static int getY(int id) {
        return rect(id)[1];
    }

    static int getWidth(int id) {
        return rect(id)[2];
    }

    static int getHeight(int id) {
        return rect(id)[3];
    }
}
