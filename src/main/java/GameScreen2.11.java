import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画面. Game screen

public final class GameScreen2 extends GameCanvas implements Constants {
    static long frameTime2;
    public static Sprite currentFrame;
    public static AnimationPlayer buttonSprite;
    public static AnimationPlayer effectSprite;
    public static Image screenImage;
    public static Graphics screenGraphics;
    public static int redrawState;
    public static int clickState;
    public static boolean isPaused;
    public static boolean isRunning;
    public static int screenMode;
    public static boolean isLoaded;
    public static int tickCount;
    private static int combo;
    public static String titleText;
    public static int[] columnValues;
    public static int[] rowValues;
    public static int canStart;
    private static int[] stateStack;
    private static byte stateIndex;
    public static int comboCount;
    public static Panel activePanel2;
    static String statusText;
    public static boolean keyLocked;
    public static boolean menuOpen;
    public static boolean gameOver;
    static int frameCounter;
    public static int pressedKeys;
    static int selectedItem;
    static boolean hasSelection;
    private static short cursorIndex2;
    public static int itemCount;
    private static int[][] levelTable;
    private static int[] levelCodes;
    private static String[] levelNames;
    private static int currentLevel2;
    private static String menuSubtitle;
    private static String infoText;
    private static int menuSelection;
    private static long actionDeadline;
    private static Unit dataSource;
    private static String authToken;
    private static long authTime;
    private static int authLevel;
    private static boolean hasDialog;
    private static int authRetry;
    public static int[] eventTable;
    public static boolean eventActive;
    public static int eventStep;
    public static boolean hintMode;
    public static AnimationPlayer exitWidget;
    public static boolean hintDismissed;
    public static boolean closePending;
    private static int hoverIndex;
    private static int rightMargin;
    static int pointerX;
    static int pointerY;
    private static int dragIndex;
    private static int dropIndex;
    static int cursorX3;
    static int cursorY2;
    private static int attackerId;
    private static int defenderId;
    static int savedX2;
    static int savedY2;
    static int dragAnchorX;
    static int dragAnchorY;
    private static int swipeX;
    private static int swipeY;
    private static int dragX;
    private static int dragY;
    private static boolean dragging;
    private static boolean isPathBlocked;
    static boolean confirmPending;
    private static boolean isFalling;
    static boolean canSkip;
    static boolean inputLocked;
    private static int listX;
    private static int listY;
    private static int listWidth;
    private static int listHeight;
    private static int areaX;
    private static int areaY;
    private static int areaWidth;
    private static int areaHeight;
    private static int scrollTop;
    private static boolean isNight;
    private static boolean hasPaging;
    private static int lightLevel;
    private static int shadowLevel;
    private static boolean arrowsShown;
    private static int arrowLeftX;
    private static int arrowLeftY;
    private static int arrowRightX;
    private static int arrowRightY;
    private static int altitude;
    private static int arrowHeight;
    private static int[][] hitRects;
    static int leftSlot;
    static int rightSlot;
    private static boolean backPending;
    private static int[][] pillRects;

    // start level with no timer constraint
    public static boolean startLevel(int comboId, String info, String subtitle, int selected) {
        return startLevelTimed(comboId, info, subtitle, selected, -1L);
    }

    public static boolean startLevelTimed(int levelId, String info, String subtitle, int level, long timeout) {
        if (isLevelActive() || levelId < 0 || levelId >= 29)
            return false;
        currentLevel2 = levelId;
        levelCodes = levelTable[levelId];
        levelNames = new String[levelCodes.length];
        for (int i = 0; i < levelCodes.length; i++)
            levelNames[i] = getStringEntry(0, levelCodes[i]);
        infoText = info;
        menuSubtitle = subtitle;
        int selectedIndex = 0;
        for (int i = 0; i < levelCodes.length; i++)
            if (levelCodes[i] == level) {
                selectedIndex = i;
                break;
            }

        menuSelection = selectedIndex;
        actionDeadline = timeout < 0 ? -1L : frameTime2 + timeout;
        clearState();
        return true;
    }

    // ── Level start ──
    public static boolean startLevelFromData(int comboIdArg, String infoText, String menuTitle,
            String[] levelNames, int[] levelCodes, long duration, Unit dataSource, byte type) {
        if (isLevelActive()) {
            if (type != 0) {
                return false;
            }
            resetSaveData();
            clickState = 3;
        }
        GameScreen2.dataSource = dataSource;
        combo = comboIdArg;
        currentLevel2 = 25;
        GameScreen2.levelCodes = levelCodes;
        GameScreen2.levelNames = levelNames;
        GameScreen2.infoText = infoText;
        menuSubtitle = menuTitle;
        actionDeadline = frameTime2 + duration;
        clearState();
        return true;
    }


    public static void requestRedraw() {
        resetSaveData();
        clickState = 3;
    }

    public static boolean isLevelActive() {
        return currentLevel2 != -1;
    }

    private static void clearMessage() {
        authToken = null;
        authTime = 0L;
        redrawState = 3;
        clickState = 3;
    }

    // show message with kind 0 and a five-second timeout
    public static void showToast(String text) {
        showToastTimed(text, 0, 5000);
    }

    // show message with kind and infinite timeout
    public static void showToastKind(String text, int type) {
        showToastTimed(text, type, -1);
    }

    // show message with kind and timeout
    public static void showToastTimed(String text, int position, int timeout) {
        hasSelection = true;
        redrawState = 3;
        clickState = 3;
        authToken = text;
        authTime = timeout < 0 ? -1L : frameTime2 + timeout;
        authLevel = position;
    }

    public static int getMessageKind() {
        return authLevel;
    }

    public static void clearMessageState() {
        clearMessage();
    }

    public static boolean hasMessage() {
        return authTime != 0L;
    }

    private static void paintLoadingDots(Graphics g) {
        if (!hasDialog)
            return;
        TextRenderer.setGlyphColor(g, 0, 0, -1);
        String text = "";
        int dots = (frameCounter / 10) % 4;
        text = text + getStringEntry(1, 277);

        for (int i = 0; i < dots; i++)
            text += "。";
        MenuRenderer.drawTextBlock(g, text, 200, 30, false, null, true);
    }

    public static boolean isPopupShown() {
        return hasDialog;
    }

    public static void showPopup(int type) {
        hidePopup();
        hasDialog = true;
        authRetry = type;
        frameCounter = 0;
        redrawState = 3;
        clickState = 3;
        hasSelection = true;
    }

    public static void showPopupDefault() {
        showPopup(0);
    }

    public static void hidePopup() {
        if (!hasDialog)
            return;
        if (authRetry == 8)
            Settings2.value = 0;
        hasDialog = false;
        authRetry = 0;
        redrawState = 3;
        clickState = 3;
        hasSelection = true;
    }

    public static int getPopupKind() {
        return authRetry;
    }

    public static void clearTutorial() {
        eventTable = null;
        eventActive = false;
        eventStep = 0;
    }

    public static void advanceTutorial(int type) {
        if (eventTable == null)
            return;
        if ((eventStep << 1) + 1 < eventTable.length) {
            eventStep++;
            return;
        }
        if ((eventStep << 1) + 1 == eventTable.length && eventTable[eventTable.length - 1] == type)
            eventActive = false;
    }

    public static void rewindTutorial() {
        eventStep--;
    }

    private static void paintHelpPanel() {
        if (!eventActive || eventStep != 0)
            return;
        Graphics g = gameGraphics;
        boolean top = eventTable[0] == 0;
        Graphics g2 = g;
        if (stateStack[stateIndex] != 30)
            return;
        exitWidget.advance();
        if (top) {
            exitWidget.drawWithFlags(g2, 0, 110, 0);
            return;
        }
        exitWidget.drawWithFlags(g2, 0, 60, 0);
    }

    // highlight the region the current tutorial step points at
    public static void paintTimerHint(Graphics g, int x, int y, int width, int height, int id) {
        if (!eventActive || eventTable == null)
            return;
        if (eventStep <= 0 || eventStep >= eventTable.length)
            return;
        int offset = eventStep << 1;
        if (eventTable[offset - 1] != 128 && eventTable[offset - 1] != 130)
            return;
        int value = eventTable[offset];
        if (value >= id)
            return;
        redrawState = 3;
        MenuRenderer.drawButtonFrame(g, x, y + 2, height, width, 1);
        g.setClip(0, 0, 640, 360);
    }

    // draw the tutorial marker for the current step
    public static void paintTutorialHint(Graphics g, int x) {
        if (!eventActive || eventTable == null)
            return;
        if (eventStep <= 0 || eventStep >= eventTable.length)
            return;

        int offset = eventStep << 1;
        if (eventTable[offset - 1] != 129)
            return;
        int value = eventTable[offset];
        if (value >= x)
            return;

        MenuRenderer.drawSelectedButton(g, x, 180, value);
    }

    public static void resetHintState() {
        hintMode = true;
        hintDismissed = false;
        canStart = 0;
        closePending = true;
    }

    // XOR every byte with 0xBB
    public static byte[] xorBytes(byte[] data) {
        byte[] result = new byte[data.length];

        for (int i = 0; i < data.length; i++)
            result[i] = (byte) (data[i] ^ 187);
        return result;
    }

    protected final void pointerPressed(int x, int y) {
        dragIndex = x;
        dropIndex = y;
        cursorX3 = x;
        cursorY2 = y;
        dragAnchorX = x;
        dragAnchorY = y;
        savedX2 = -1;
        savedY2 = -1;
    }


    protected final void pointerReleased(int x, int y) {
        dragAnchorX = -1;
        dragAnchorY = -1;
        cursorX3 = -1;
        cursorY2 = -1;
        attackerId = x;
        defenderId = y;
        savedX2 = x;
        savedY2 = y;
        isPathBlocked = true;
        isFalling = false;
    }

    protected final void pointerDragged(int x, int y) {
        dragX = x;
        dragY = y;
        cursorX3 = x;
        cursorY2 = y;
        if (!dragging && Utils.checkClock()) {
            dragging = true;
            confirmPending = false;
        }
    }

    // ── Touch hit-testing ──

    // test if (x,y) is in rect
    static boolean hitTestRect(int x, int y, int[] rect) {
        return containsPoint(x, y, rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer is in rect
    static boolean hitTestCursor(int[] rect) {
        return hitTestCursorRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer is in a rect given by its two corners
    private static boolean hitTestCornerRect(int[] rect) {
        int x1 = rect[0];
        int y1 = rect[1];
        int x2 = rect[2];
        int y2 = rect[3];
        return hitTestCursorRect(x1, y1, x2 - x1, y2 - y1);
    }

    // test if the pointer is in rect with width/height
    static boolean hitTestPointerRect(int[] rect) {
        return hitTestCursorRect(rect[0], rect[1], rect[2], rect[3]);
    }

    // test if the pointer hits a rect region
    static boolean hitTestCursorRect(int x, int y, int width, int height) {
        return containsPoint(pointerX, pointerY, x, y, width, height);
    }

    // test if the pointer is in the main play area
    static boolean isPointerInPlayArea() {
        if (pointerX == -1 && pointerY == -1)
            return false;

        if (pointerX >= hoverIndex && pointerX <= 640 - rightMargin && pointerY > 339 && pointerY < 360)
            return true;

        return pointerY >= 0 && pointerY <= 339;
    }

    // test if the pointer is in rect
    static boolean hitTestRectAt(int x, int y, int width, int height) {
        return containsPoint(pointerX, pointerY, x, y, width, height);
    }

    static boolean containsPoint(int px, int py, int rx, int ry, int rw, int rh) {
        if (px == -1 && py == -1)
            return false;
        return px >= rx && px <= rx + rw && py >= ry && py <= ry + rh;
    }

    // create array of rects centered on x=320
    static int[][] buildCenteredColumn(int count, int y, int width, int height, int offset) {
        return buildColumnAt(count, 320, y, width, height, offset);
    }

    // create a column of rects centered on cx
    static int[][] buildColumnAt(int count, int cx, int startY, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = cx - (width >> 1);
            rects[i][1] = startY + i * (height + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // create array of rects in a row
    static int[][] buildRow(int count, int startX, int y, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = startX + i * (width + stride);
            rects[i][1] = y;
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // create a column of rects at a fixed x, spaced by width
    static int[][] buildColumnLeft(int count, int x, int startY, int width, int height, int stride) {
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = x;
            rects[i][1] = startY + i * (width + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }
        return rects;
    }

    // set scroll top offset
    public static void setScrollOffset(int offset, int top, int width, int height) {
        scrollTop = offset;
    }

    // set the list area rect
    public static void setBarRect(int x, int y, int width, int height) {
        listX = x;
        listY = y;
        listWidth = width;
        listHeight = height;
    }

    // set the area in which touches are not forwarded
    public static void setAreaRect(int x, int y, int width, int height) {
        areaX = x;
        areaY = y;
        areaWidth = width;
        areaHeight = height;
    }

    public static void showArrowButtons(int x1, int y1, int x2, int y2, int width, int height) {
        arrowLeftX = x1;
        arrowLeftY = y1;
        arrowRightX = x2;
        arrowRightY = y2;
        altitude = 60;
        arrowHeight = 50;
        arrowsShown = true;
    }

    // enable the two choice buttons at the given heights
    public static void setSlotLimits(boolean doubleSlot, int light, int shadow) {
        isNight = doubleSlot;
        lightLevel = light;
        shadowLevel = shadow;
    }

    // compute which element was hit
    public static int findHitRow(int count, int stride) {
        int ix = listX;
        int iy = listY;
        int width = listWidth;
        int height = count == 0 ? listHeight : listHeight / count;
        int[][] rects = new int[count][4];

        for (int i = 0; i < count; i++) {
            rects[i][0] = ix;
            rects[i][1] = iy + i * (height + stride);
            rects[i][2] = width;
            rects[i][3] = height;
        }

        if (resolveHitAreas()) {
            pressedKeys = 1 << 18;
            return -1;
        }

        for (int i = 0; i < count; i++) {
            if (hitTestPointerRect(rects[i]))
                return i;
        }
        return -1;
    }

    // resolve hit areas for arrows and buttons
    public static boolean resolveHitAreas() {
        int left = areaX;
        int top = areaY;
        int width = areaWidth;
        int height = areaHeight;
        if (inputLocked)
            return false;

        if (isNight) {
            isNight = false;
            if (hitTestCursorRect(140, shadowLevel - 30, 170, 60)) {
                pressedKeys = 2048;
                return false;
            }

            if (hitTestCursorRect(320, lightLevel - 30, 170, 60)) {
                pressedKeys = 1024;
                return false;
            }
        }

        if (hasPaging) {
            hasPaging = false;
            if (hitTestCursorRect(290, listY - 50, 60, 50)) {
                pressedKeys = 16388;
                return false;
            }

            if (hitTestCursorRect(290, listY + listHeight, 60, 50)) {
                pressedKeys = 33024;
                return false;
            }
        }

        if (arrowsShown) {
            arrowsShown = false;
            if (containsPoint(cursorX3, cursorY2, arrowLeftX, arrowLeftY, altitude, arrowHeight)) {
                pressedKeys = 4112;
                return false;
            }

            if (containsPoint(cursorX3, cursorY2, arrowRightX, arrowRightY, altitude, arrowHeight)) {
                pressedKeys = 8256;
                return false;
            }
        }

        if (pointerX == -1 || pointerY == -1) {
            return false;
        }
        if (backPending && hitTestCursorRect(0, 110, 140, 140)) {
            backPending = false;
            return false;
        }

        if (hitTestCursorRect(left, top, width, height))
            return false;

        return true;
    }

    private static void updateBarDrag(int value, boolean setFlags) {
        updateSliderDrag(listX, listY, listWidth, listHeight, 15, setFlags);
    }

    public static boolean isScreenTouched() {
        return hitTestCursorRect(0, 0, 640, 360);
    }

    private static void layoutTouchRects() {
        if (stateStack[stateIndex] == 30) {
            hitRects = new int[2][4];
            if (leftSlot != -1 || !hintMode) {
                hitRects[0][0] = 0;
                hitRects[0][1] = 130;
                hitRects[0][2] = 56;
                hitRects[0][3] = 50;
            }

            if (rightSlot != -1) {
                hitRects[1][0] = 0;
                hitRects[1][1] = 80;
                hitRects[1][2] = 56;
                hitRects[1][3] = 50;
                return;
            }
        } else if (stateStack[stateIndex] == 10) {
            hitRects = new int[2][4];
            if (leftSlot != -1 || !hintMode) {
                hitRects[0][0] = 510;
                hitRects[0][1] = 268;
                hitRects[0][2] = 90;
                hitRects[0][3] = 90;
            }
        } else {
            hitRects = new int[2][4];
            if (currentFrame == null) {
                if (leftSlot != -1) {
                    hitRects[0][0] = 0;
                    hitRects[0][1] = 270;
                    hitRects[0][2] = 320;
                    hitRects[0][3] = 90;
                }

                if (rightSlot != -1) {
                    hitRects[1][0] = 320;
                    hitRects[1][1] = 270;
                    hitRects[1][2] = 320;
                    hitRects[1][3] = 90;
                    return;
                }
            } else {
                if (leftSlot != -1 || !hintMode) {
                    hitRects[0][0] = 0;
                    hitRects[0][1] = 360 - currentFrame.frameHeight(20);
                    hitRects[0][2] = currentFrame.frameWidth(20) + 3;
                    hitRects[0][3] = currentFrame.frameHeight(20);
                }

                if (rightSlot != -1) {
                    hitRects[1][0] = 640 - currentFrame.frameWidth(20) - 3;
                    hitRects[1][1] = 360 - currentFrame.frameHeight(20);
                    hitRects[1][2] = currentFrame.frameWidth(20) + 3;
                    hitRects[1][3] = currentFrame.frameHeight(20);
                }
            }
        }
    }

    static boolean isLeftButtonTouched() {
        layoutTouchRects();
        return hitTestRect(pointerX, pointerY, hitRects[0]);
    }

    static boolean isRightButtonTouched() {
        layoutTouchRects();
        return hitTestRect(pointerX, pointerY, hitRects[1]);
    }

    public static void updateSliderDrag(int rectX, int rectY, int rectW, int rectH, int threshold, boolean setFlags) {
        if (containsPoint(swipeX, swipeY, rectX, rectY, rectW, rectH) && dragging) {
            if (dragAnchorY - swipeY > threshold) {
                dragAnchorY = swipeY;
                pressedKeys = setFlags ? 16388 : 33024;

                return;
            }

            if (swipeY - dragAnchorY > threshold) {
                dragAnchorY = swipeY;
                pressedKeys = setFlags ? 33024 : 16388;
            }
        }
    }

    // draw the four direction buttons, highlighted while touched
    public static void paintHudIcons(Graphics g, int x, int y) {
        currentFrame.layoutFrame(pillRects[0], 182, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[1], 186, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[2], 188, 5, -80, 0);
        currentFrame.layoutFrame(pillRects[3], 184, 5, -80, 0);

        int frame = hitTestCornerRect(pillRects[0]) ? 204 : 182;
        int frame2 = hitTestCornerRect(pillRects[1]) ? 208 : 186;
        int frame3 = hitTestCornerRect(pillRects[2]) ? 210 : 188;
        int frame4 = hitTestCornerRect(pillRects[3]) ? 206 : 184;

        currentFrame.paintFrame(g, frame, 5, -80, 0);
        currentFrame.paintFrame(g, frame2, 5, -80, 0);
        currentFrame.paintFrame(g, frame3, 5, -80, 0);
        currentFrame.paintFrame(g, frame4, 5, -80, 0);
    }

    public static void handleSlotTouch() {
        if (Buttons.isBlocked())
            return;
        backPending = true;
        if (hitTestCornerRect(pillRects[0])) {
            pressedKeys = 16388;
            return;
        }

        if (hitTestCornerRect(pillRects[3])) {
            if (2 == comboCount && activePanel2 == null) {
                pressedKeys = 1024;
                return;
            }

            pressedKeys = 8256;
            return;
        }
        if (hitTestCornerRect(pillRects[1])) {
            pressedKeys = 33024;
            return;
        }

        if (hitTestCornerRect(pillRects[2])) {
            if (2 == comboCount && activePanel2 == null) {
                pressedKeys = 2048;
                return;
            }

            pressedKeys = 4112;
            return;
        }

    }

    // virtual d-pad in the lower-left 180x180 corner
    public static int getTouchFlags(int x, int y) {
        int final_orient = -1;
        if (OptionsMenu.getSetting(9) == 0)
            return -1;
        if (containsPoint(x, y, 0, 180, 180, 180)) {
            int row_orient = 0;
            int col_orient = 0;
            int local_x = x;
            int local_y = y - 180;
            if (0 < local_x && local_x < 60)
                row_orient = 4112;
            else if (60 <= local_x && local_x <= 120)
                row_orient = 0;
            else if (120 < local_x && local_x < 180)
                row_orient = 8256;
            if (0 < local_y && local_y < 60)
                col_orient = 16388;
            else if (60 <= local_y && local_y <= 120)
                col_orient = 0;
            else if (120 < local_y && local_y < 180)
                col_orient = 33024;
            final_orient = row_orient | col_orient;
            if (!isFalling) {
                isFalling = true;
                trackKey(final_orient, 1000);
            }
        }
        return final_orient;
    }

    // handle menu option scrolling
    static void handleListScroll() {
        canSkip = false;
        int fixed_option_menu = 0;
        if (OptionsMenu.menuItems.length > 5)
            fixed_option_menu = OptionsMenu.cursor <= 4 ? 0 : OptionsMenu.cursor - 5 + 1;
        int[] layout = OptionsMenu.computeLayout();
        int w = layout[0];
        int gap = layout[1];
        int offsetX = layout[2];
        if (hitTestCursorRect(offsetX, 252, 640 - offsetX * 2, 36)) {
            int hit_index = (pointerX - offsetX) / (w + gap) + fixed_option_menu;
            if (hit_index == OptionsMenu.cursor)
                canSkip = true;
            if (hit_index < OptionsMenu.menuItems.length)
                OptionsMenu.cursor = hit_index;
        }
        if (OptionsMenu.menuItems.length > 5)
            if (hitTestCursorRect(640 - offsetX - gap, 252, 60, 50)) {
                if (OptionsMenu.cursor < OptionsMenu.menuItems.length - 1)
                    OptionsMenu.cursor++;
            } else if (hitTestCursorRect(0, 252, 60, 50) && OptionsMenu.cursor > 0)
                OptionsMenu.cursor--;
    }

    // handle select list menu touch
    public static void layoutSelectList() {
        updateSliderDrag(255, 84, 260, 90, 10, true);
        if (MenuScreen.entryNames == null)
            return;
        int count = MenuScreen.entryNames.length;
        int[][] rects = buildColumnAt(count, 385, 84, 260, 30, 0);
        int first_index = 0;
        if (count > 3)
            first_index = MenuScreen.listIndex - 2 < 0 ? 0 : MenuScreen.listIndex > count - 3 ? count - 3 : MenuScreen.listIndex - 1;
        int draw_count = count < 3 ? count : 3;
        for (int i = 0; i < draw_count; i++) {
            if (hitTestPointerRect(rects[i])) {
                if (MenuScreen.listIndex == i + first_index) {
                    confirmPending = true;
                    return;
                }
                MenuScreen.listIndex = i + first_index;
                MenuRenderer.scrollOffset = -15;
                redrawState = 3;
                return;
            }
        }
    }

    public static void handleItemList() {
        canSkip = false;
        if (hasMessage())
            return;
        int[][] rects = buildColumnAt(MenuScreen.labels.length, 385, 222, 100, 29, 0);
        for (int i = 0; i < MenuScreen.labels.length; i++) {
            if (hitTestPointerRect(rects[i])) {
                if (selectedItem == i) {
                    canSkip = true;
                    return;
                }
                selectedItem = i;
                redrawState = 3;
                return;
            }
        }
    }

    // handle slot row touch
    private static void handleSlotList() {
        int[][] slot_items = buildRow(itemCount, 180, 180, 65, 40, 1);
        canSkip = false;
        for (short i = 0; i < itemCount; i++) {
            if (hitTestPointerRect(slot_items[i])) {
                if (cursorIndex2 != i) {
                    MenuRenderer.scrollOffset = -35;
                    cursorIndex2 = i;
                }
                redrawState = 3;
                return;
            }
        }
    }

}
