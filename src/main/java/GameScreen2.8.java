public final class GameScreen2 extends GameCanvas implements Constants {

    public static Sprite currentFrame;

    private static AnimationPlayer bannerSprite;
    public static AnimationPlayer buttonA;
    public static AnimationPlayer buttonSprite;
    public static AnimationPlayer cancelButton;
    public static AnimationPlayer buttonB;
    public static AnimationPlayer buttonC;
    public static AnimationPlayer cancelButton2;
    public static AnimationPlayer arrowSprite;
    private static AnimationPlayer[] cursorFrames;

    public static ItemGrid altPanel;
    public static ItemGrid activePanel2;
    public static String statusText;
    public static int activeFlags;
    private static int anchorX;
    private static int anchorY;
    private static int minWidth;
    private static int minHeight;
    private static int cursorStep;
    private static int markerY;
    private static int lastX2;
    private static int lastY2;
    public static AnimationPlayer[] buttons;
    private static AnimationPlayer focusWidget;
    private static String[] imeiKeys;
    private static String[] imsiKeys;
    private static int[] counters;
    private static int eventIndex;
    public static int[] gridCells;
    public static AnimationPlayer fallbackSprite;

    static void updateTimers(int deltaMs, int dptms, int pf, int pc) {
        if (OptionsMenu.getSetting(8) == 0) return;
        if (anchorY <= 0 || markerY <= 1) {
            anchorX = 5; minWidth = 1; minHeight = 1; markerY = 1; cursorStep = 1; anchorY = 5;
        }
        GameCanvas.vibrate(anchorX);
    }

    private static void updatePointer(int newX, int newY) {
        final int dx = newX - lastX2;
        final int dy = newY - lastY2;
        GameCanvas.translateOrigin(dx, dy);
        lastX2 = newX;
        lastY2 = newY;
    }

    private static boolean isCountExceeded() {
        return counters[eventIndex] > 20;
    }

    private static void initSprites() {
        focusWidget = new AnimationPlayer(currentFrame, 32);
        focusWidget.loop = true;
        bannerSprite = new AnimationPlayer(currentFrame, 18);
        bannerSprite.loop = true;
        buttonA = new AnimationPlayer(currentFrame, 1);
        buttonA.loop = true;
        buttonSprite = new AnimationPlayer(currentFrame, 3);
        buttonSprite.loop = true;
        cursorFrames = new AnimationPlayer[8];
        for (int i = 0; i < 8; i++) {
            cursorFrames[i] = new AnimationPlayer(currentFrame, i + 24);
            cursorFrames[i].loop = true;
        }
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new AnimationPlayer(currentFrame, i + 21);
            buttons[i].loop = true;
        }
        cancelButton = new AnimationPlayer(currentFrame, 4);
        cancelButton.loop = true;
        buttonB = new AnimationPlayer(currentFrame, 2);
        buttonB.loop = true;
        buttonC = new AnimationPlayer(currentFrame, 16);
        buttonC.loop = true;
        cancelButton2 = new AnimationPlayer(currentFrame, 19);
        cancelButton2.loop = true;
        arrowSprite = new AnimationPlayer(currentFrame, 20);
        arrowSprite.loop = true;
        fallbackSprite = new AnimationPlayer(ImageCache.getSprite(11));
    }

    // Returns the first usable value of each property key list, joined by " | "
    private static String getSystemInfo() {
        String imei = "";
        for (int i = 0; i < imeiKeys.length; i++) {
            try {
                imei = System.getProperty(imeiKeys[i]);
            } catch (Exception e) {
                imei = "";
            }
            if (imei != null && imei.length() > 1) break;
        }

        String imsi = "";
        for (int i = 0; i < imsiKeys.length; i++) {
            try {
                imsi = System.getProperty(imsiKeys[i]);
            } catch (Exception e) {
                imsi = "";
            }
            if (imsi != null && imsi.length() > 1) break;
        }

        return imei + " | " + imsi;
    }

}
