import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends BaseCanvas implements GameConstants {
    static Actor currentScene = null;
    public static byte[] saveData;
    public static Vector commands = new Vector();
    public static boolean active = false;
    public static long startTime;
    public static long lastTickTime;
    static long frameTime2;
    private static boolean showAlert;
    private static String alertText;
    public static TileImage currentFrame;
    private static SpriteSheet bannerSprite;
    public static SpriteSheet buttonA;
    public static SpriteSheet buttonSprite;
    public static SpriteSheet cancelButton;
    public static SpriteSheet buttonB;
    public static SpriteSheet buttonC;
    public static SpriteSheet cancelButton2;
    public static SpriteSheet arrowSprite;
    public static SpriteSheet barSprite;
    static int resultCode;
    static String resultText;
    static int resultValue;
    static int updateCounter;
    public static GameForm gameForm;
    public static Image screenImage;
    public static Graphics screenGraphics;
    public static int redrawState;
    public static int repaintState;
    public static boolean paused;
    private static int[] stateStack;
    private static byte stateIndex;
    public static Panel mainPanel;
    public static Panel altPanel;
    public static int panelX;
    public static int panelY;
    public static int[] cursorPath;
    static Graphics canvasGraphics;
    private static boolean inFrame;
    static int frameCounter;
    public static final int[] flagBits;
    private static int keyState;
    private static int previousKeyState;
    public static int activeFlags;
    private static int shakeDuration;
    private static int shakeTicks;
    private static int shakeAmplitudeX;
    private static int shakeAmplitudeY;
    private static int shakeSign;
    private static int shakeStep;
    public static Connection activeConnection;
    public static int pendingDialog;
    public static int[] flagSet;
    private static int[] counters;
    private static int eventIndex;
    private static String[][] keyTable;
    static Hashtable cache;
    private static final Random random2;
    static byte[] bufferA;
    static byte[] bufferB;
    static byte[] bufferC;
    static int bufferPos;
    static int bufferLength;
    static int bufferLimit;
    static int bufferOffset;
    static boolean busy;
    private static Image backBuffer;
    private static Graphics backGraphics;
    private static TileImage currentLevel;
    static byte[] commandBytes;
    static Vector actors;
    static Actor player;
    static int cornerCount;
    static byte commandArg;
    static int recordSize;
    static int mapId;
    static int loadStage;
    static int cursorIndex;
    static boolean actionDone;
    public static boolean isSoundEnabled;
    public static boolean exiting;
    public static long pauseTime;
    public static int menuState;
    private static short cursorIndex2;
    public static int itemCount;
    public static short[] gridCells;
    public static String lastMessage;
    public static String lastError;
    public static String[] descriptions;
    public static boolean canConfirm;
    public static boolean canCancel;
    public static boolean showHint;
    public static boolean hintShown;
    public static boolean itemUsed;
    public static boolean itemChanged;
    private static int animStep;
    private static int fpsLimit;
    public static boolean isRunningFrame;
    private static boolean animStarted;
    private static boolean animFinished;
    public static int phase;
    static int commandIndex;
    static Pickup currentMessage;
    public static long inputTime;
    public static byte expectedState;
    public static boolean isInputLocked;
    private static Hashtable imageCache;
    private static int[] levelCodes;
    private static String[] levelNames;
    private static int levelIndex;
    private static String menuSubtitle;
    private static String infoText;
    private static int menuSelection;
    private static long actionDeadline;
    private static DataSource dataSource;
    public static boolean entryOpen;
    static boolean frameRequested;

    static void openRootScreen(int i) {
        if (5 == i) {
            clearFlagSet();
            setState(0);
        }
        repaintState = 3;
        refresh();
        runPhase(3);
        eventIndex = 1;
        counters[eventIndex - 1] = counters[eventIndex];
        counters[eventIndex] = i;
        redrawState = 3;
        runPhase(0);
        if (i != 42 && Popup.current != null) {
            Popup.current = null;
        }
    }

    private static void restoreScreen() {
        if (pendingDialog != -1
                && stateStack[stateIndex] != pendingDialog) {
            setState(pendingDialog);
            return;
        }
        if (counters[eventIndex] == 22) {
            repaintState = 3;
            resetScreen();
            counters[eventIndex] = 22;
            redrawState = 3;
            busy = true;
            redrawAll();
        }
    }

    static void resumeScreen() {
        restoreScreen();
    }

    static int currentScreen() {
        return counters[eventIndex];
    }

    public static int identity(int i) {
        return i;
    }

    private static void loadTextTable(int i) {
        BaseCanvas.openPack("/1");
        byte[] data = BaseCanvas.readEntry(i);
        BaseCanvas.closePack();
        try {
            ByteArrayInputStream byteInput = new ByteArrayInputStream(data);
            DataInputStream dataInput = new DataInputStream(byteInput);
            int count = dataInput.readInt();
            keyTable[i] = new String[count];

            for (int j = 0; j < count; j++) {
                keyTable[i][j] = dataInput.readUTF();
            }
        } catch (Exception e) {
        }
    }

    static String getText(int i) {
        return getString(1, i);
    }


    static String getCommonText(int i) {
        return getString(0, i);
    }

    static String getString(int i, int j) {

        if (j >= 0) {
            if (keyTable == null || keyTable[i] == null) {
                return "";
            } else if (keyTable[i] != null && keyTable[i].length > j && j >= 0) {
                return keyTable[i][j];
            }
            return "";
        }
        if (cache == null) {
            if (activeConnection != null) {
                activeConnection.requestStrings();
            }
            return "";
        }
        String s = (String) cache.get(new Integer(j));
        if (s != null) {
            return s;
        } else {
            return "";
        }
    }

    static int randomRange(int i, int j) {
        if (j == i) {
            return j;
        } else {
            int k = Math.abs(random2.nextInt());
            int l = j - i + 1;
            k %= l;
            return i + k;
        }
    }

    // Integer square root, found bit by bit.
    static int sqrt(long l, int i) {
        if (l < 0L) {
            return 0;
        }

        int j = 0x1e;

        for (int k = 1; k <= 15; k++) {
            if (l < 1L << (k << 2)) {
                j = (k << 1) - 1;
                break;
            }
        }

        int excess = (j - 1 << 1) - 30;
        int shift = excess < 0 ? 0 : excess % 2 == 0 ? excess : excess - 1;
        l >>>= shift;
        long root = 0L;
        shift >>>= 1;
        j = Math.min(30, j);
        long bit = 1 << j;

        do {
            int bitShift = j--;
            long trial = (root << 1) + bit << bitShift;
            if (l >= trial) {
                root += bit;
                l -= trial;
            }
        } while ((bit >>= 1) > 0L);

        return (int) (root << shift);
    }

    private static void initBackBuffer() {
        if (backBuffer == null) {
            if (screenImage == null) {
                createScreenImage();
            }
            backBuffer = screenImage;
        }

        if (backGraphics == null) {
            backGraphics = backBuffer.getGraphics();
        }
        busy = true;
    }

    public static void tryOpenMenu() {
        if (loadStage == 0) {
            showMessage(getString(1, 248));
        } else {
            activeFlags = -1;
            openScreen(58);
        }
    }

    static void clearFlagSet() {
        for (int i = 0; i < 40; i++) {
            flagSet[i] = -1;
        }
        commandArg = 0;
        recordSize = -1;
    }

    static int loadMap() {
        byte[] data;
        try {
            int i = Integer.parseInt("/7".substring(1));
            BaseCanvas.openPack('/' + String.valueOf(recordSize + i));
            data = BaseCanvas.readEntry(0);
            if (data.length <= 0) {
                return 1;
            }
            bufferPos = Util.readShort(data, 0);
            bufferLength = Util.readShort(data, 2);
            bufferLimit = bufferPos * 24;
            bufferOffset = bufferLength * 24;
            bufferA = copyBytes(data, data.length - 4, 4);
            data = BaseCanvas.readEntry(1);
            bufferB = copyBytes(data, data.length, 0);
            data = BaseCanvas.readEntry(2);
            bufferC = copyBytes(data, data.length, 0);
            data = BaseCanvas.readEntry(3);
            commandBytes = copyBytes(data, data.length, 0);
            BaseCanvas.closePack();
            return 5;
        } catch (Exception e) {
            return 1;
        }
    }

    static byte[] copyBytes(byte[] source, int i, int j) {
        byte[] copy = new byte[i];
        System.arraycopy(source, j, copy, 0, i);
        return copy;
    }

    // The back buffer wraps every 19 columns and 11 rows; a range that crosses
    // a wrap is drawn as separate regions.
    private static void drawMapTiles(int i, int j, int k, int l) {
        int first = 0;
        int rowSplit = 0;
        int colSplit = 0;

        for (int row = j; row <= l; row++) {
            int cellRow = row % 11;
            if (row == j) {
                first = cellRow;
            } else if (cellRow < first) {
                rowSplit = row - 1;
                break;
            }
        }

        for (int col = i; col <= k; col++) {
            int cellCol = col % 19;
            if (col == i) {
                first = cellCol;
            } else if (cellCol < first) {
                colSplit = col - 1;
                break;
            }
        }


        for (int row = j; row <= l; row++) {
            int cellRow = row % 11;
            for (int col = i; col <= k; col++) {
                int cellCol = col % 19;
                Graphics g = backGraphics;
                int x = cellCol * 36;
                int y = cellRow * 36;
                int tile = col + row * bufferPos;
                if (tile >= 0 && tile < bufferA.length && (bufferA[tile] & 0xff) != 0xff) {
                    int flags = bufferB[tile >> 2] & 0xff;
                    int flip = flags >> (3 - (tile & 3) << 1) & 0x3;

                    if (currentLevel != null) {
                        g.setClip(0, 0, 684, 396);
                        int v = bufferA[tile] & 0xff;
                        currentLevel.drawTile(g, v, x, y, flip);
                    } else {
                        Util.log(new StringBuffer().append(" MAP ERROR  ResId = ").append(recordSize).append("  TileID = ").append(cornerCount).append(" TilePal = ").append(commandArg).append(" MapId = ").append(mapId).toString());
                    }
                }
            }
        }

        if (colSplit == 0 && rowSplit == 0) {
            drawMapLayer(backGraphics, i, j, k, l);
        } else if (colSplit != 0 && rowSplit != 0) {
            drawMapLayer(backGraphics, i, j, colSplit, rowSplit);
            drawMapLayer(backGraphics, i, rowSplit + 1, colSplit, l);
            drawMapLayer(backGraphics, colSplit + 1, rowSplit + 1, k, l);
            drawMapLayer(backGraphics, colSplit + 1, j, k, rowSplit);
        } else if (colSplit != 0 && rowSplit == 0) {
            drawMapLayer(backGraphics, i, j, colSplit, l);
            drawMapLayer(backGraphics, colSplit + 1, j, k, l);
        } else if (rowSplit != 0 && colSplit == 0) {
            drawMapLayer(backGraphics, i, j, k, rowSplit);
            drawMapLayer(backGraphics, i, rowSplit + 1, k, l);
        }

        backGraphics.setClip(0, 0, 684, 396);
    }

    private static void blitBackBuffer(int srcX, int srcY, int width, int height,
            int destX, int destY) {
        canvasGraphics.setClip(destX, destY, width, height);
        Graphics g = canvasGraphics;
        Image image = backBuffer;
        int x = destX - srcX;
        int y = destY - srcY;
        g.drawImage(image, x, y, 0);
    }

    static void drawFrameCorners(Graphics g, int i, int j, int k, int l, boolean flag) {
        drawCorners(g, i, j, 29, 29);
    }

    static void drawCorners(Graphics g, int i, int j, int k, int l) {
        byte gap = 3;
        i--;
        bannerSprite.reset();
        bannerSprite.drawFrame(g, i, j, 0);
        bannerSprite.drawFrame(g, i + k + gap, j, 1);
        bannerSprite.drawFrame(g, i, j + l, 2);
        bannerSprite.drawFrame(g, i + k + gap, j + l, 3);
    }

    public static void drawMessageBox(Graphics g, String s, String s1) {
        int[] lines = TextLayout.wrap(s1, 180);
        int height = 21 * (lines[0] + 1) + 38;
        int y = (360 - height) / 2;
        Ui.drawLabelPanel(g, 285, y, 200, height, true, s, true);
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        TextLayout.drawWrapped(g, s1, lines, 297, y + 35, 0, -1, 16, false);
    }

    public static void drawJoinedMessage(Graphics g, String s, String s1,
            String s2) {
        drawMessageBox(g, s, new StringBuffer().append(s1).append(s2).toString());
    }

    // Collects the keys bound to each action into the actor's key masks.
    public static void updateKeyMasks() {
        Actor.upKeys = 16384;
        Actor.downKeys = 32768;
        Actor.leftKeys = 4096;
        Actor.rightKeys = 8192;
        for (int i = 0; i < 8; i++) {
            if (Settings.keyBindings[Settings.profile][i] == 536870920) {
                Actor.upKeys |= flagBits[i + 1];
            }
            if (Settings.keyBindings[Settings.profile][i] == 536870921) {
                Actor.downKeys |= flagBits[i + 1];
            }
            if (Settings.keyBindings[Settings.profile][i] == 536870922) {
                Actor.leftKeys |= flagBits[i + 1];
            }
            if (Settings.keyBindings[Settings.profile][i] == 536870923) {
                Actor.rightKeys |= flagBits[i + 1];
            }
        }

        Actor.moveKeys = Actor.upKeys | Actor.downKeys | Actor.leftKeys | Actor.rightKeys;
    }

    final void runFrame() {
        try {
            Graphics g = BaseCanvas.currentGraphics;
            if (inFrame) {
                return;
            }
            inFrame = true;
            canvasGraphics = g;
            activeFlags = ~previousKeyState & keyState;
            previousKeyState = keyState;
            if (showAlert) {
                canvasGraphics.setColor(0xffffff);
                canvasGraphics.setFont(Font.getDefaultFont());
                canvasGraphics.drawString(alertText, 120, 160, 65);
            }
            if (!showAlert) {
                try {
                    runPhase(1);
                    Sound.update();
                    // Screen shake: the offset decays and flips sign every frame.
                    if (shakeTicks > 0) {
                        int amount = BaseCanvas.sin(shakeTicks * shakeStep) / shakeDuration;
                        setShakeOffset(BaseCanvas.fromFixed(shakeAmplitudeX * amount) * shakeSign,
                                BaseCanvas.fromFixed(shakeAmplitudeY * amount) * shakeSign);
                        shakeSign = -shakeSign;
                        if (--shakeTicks <= 0) {
                            setShakeOffset(0, 0);
                        } else {
                            repaintState = 3;
                        }
                    }
                    runPhase(2);
                } catch (Throwable t) {
                    t.printStackTrace();
                    t.getMessage();
                    inFrame = false;
                    return;
                }
                if (++frameCounter % 120 == 0) {
                    BaseCanvas.periodicCleanup();
                }
                try {
                    update();
                } catch (Exception e) {
                }
                if (Scheduler.pending) {
                    activeConnection.flush();
                }
                Scheduler.process();
                inFrame = false;
                frameRequested = false;
                return;
            }
            inFrame = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void confirmPurchase() {
        Actor.setLocked(false);
        activeConnection.send(currentMessage.price, (short) currentMessage.kind);
        player.stop();
        actionDone = true;
        restoreScreen();
    }

    public static void resetMenuState() {
        menuState = -1;
        cursorIndex2 = 0;
        canConfirm = false;
        canCancel = false;
        showHint = false;
        hintShown = false;
        itemUsed = false;
        itemChanged = false;
        phase = 0;
        isRunningFrame = true;
        animStarted = false;
        animFinished = false;
        animStep = 0;
        Ui.scrollOffset = 0;
        fpsLimit = 54;
        pauseTime = 0L;
        exiting = false;
        isSoundEnabled = false;
        busy = true;
    }

    private static void drawItemMenu(Graphics g) {
        int i = 3;
        if (menuState == 2
                && !canConfirm) {
            i = -1;
        }
        String title = lastError;
        if (redrawState != 0) {
            Ui.drawBackground(screenGraphics, true, 2, i, getString(1, 256));
            currentFrame.drawAt(screenGraphics, 50, 0, 0, 0);
            Ui.drawLabelPanel(screenGraphics, 168, 95, 305, 92, false, "", false);
            TextRenderer.setColors(screenGraphics, -597591, -13032703, 4);
            TextRenderer.drawString(screenGraphics, title, 319, 68, 17);
            String[] names = new String[gridCells.length];
            for (int j = 0; j < names.length; j++) {
                names[j] = Items.names[gridCells[j] - 1];
            }
            Ui.drawTabStripSelected(screenGraphics, 168, 190, 305, 92, 28, 15, 20, cursorIndex2, itemCount, names);
            redrawState = 0;
            screenGraphics.setColor(0);
        }
        g.drawImage(screenImage, 0, 0, 0);
        String message = lastMessage;
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        int[] messageLines = TextLayout.wrap(message, 280);
        int messageX = 168 + 9;
        int messageY = 95 + 8;
        byte messageColor = 0;
        int messageHeight = 78;
        short messageSpacing = 4;
        byte messageMargin = 4;
        Ui.drawText(g, message, messageLines, messageX, messageY, 290, messageHeight, messageColor, messageSpacing, messageMargin, false);
        TextRenderer.setColors(g, 0xf6e1a9, -16777216, -1);
        String description = descriptions[cursorIndex2] != null ? descriptions[cursorIndex2] : "";
        int[] descriptionLines = TextLayout.wrap(description, 280);
        int descriptionX = 168 + 5;
        int descriptionY = 190 + 34;
        byte descriptionColor = 0;
        int descriptionHeight = 67;
        short descriptionSpacing = 3;
        byte descriptionMargin = 4;
        Ui.drawText(g, description, descriptionLines, descriptionX, descriptionY, 293, descriptionHeight, descriptionColor, descriptionSpacing, descriptionMargin, false);
    }

    public static void updateSound() {
        if (isInGame()) {
            if (isSoundEnabled) {
                Sound.play(3);
                return;
            }
            if (expectedState != player.state
                    || hasBlockingFlag() || hasFlag(262144)) {
                Sound.play(1);
                return;
            }

            if (hasFlag(16)) {
                Sound.play(2);
                return;
            }
        }
        Sound.play(0);
    }

    static void setFlag(int i) {
        commandIndex |= i;
    }

    static boolean hasBlockingFlag() {
        return hasFlag(1) | hasFlag(2)
                | hasFlag(4) | hasFlag(8);
    }

    static boolean hasFlag(int i) {
        if ((commandIndex & i) != 0) {
            return true;
        }
        return false;
    }

    public static void markInputTime() {
        inputTime = frameTime2;
    }

    public static void openItemMenu() {
        closeMenus();
        restoreScreen();
        setState(28);
        menuState = 1;
    }

    public static void spawnPickup(byte kind, int x, int y, int price, String title,
            String text, byte mode, boolean withEffect) {
        Pickup pickup = new Pickup();
        pickup.kind = kind;
        pickup.mode = mode;
        pickup.price = price;
        pickup.x = x;
        pickup.y = y;
        pickup.offsetY = -20;
        pickup.text = text;
        pickup.title = title;
        pickup.autoEffect = withEffect;
        actors.addElement(pickup);
        if (mode == 1) {
            return;
        }
        pickup.sprite = Resources.getSprite(26);
        pickup.setAux(Resources.getAuxData(26));
        pickup.init();

        if (pickup.autoEffect) {
            spawnPickupEffect(pickup);
        }
    }

    public static void spawnPickupEffect(Pickup pickup) {
        if (pickup.effectSpawned) {
            return;
        }
        if (pickup.mode == 1) {
            return;
        }
        Effect effect = new Effect();
        effect.type = 3;
        effect.x = pickup.x;
        effect.y = pickup.y;
        effect.offsetY = 0;
        effect.sprite = Resources.getSprite(27);
        effect.setAux(Resources.getAuxData(27));
        effect.init();
        actors.addElement(effect);
        pickup.effectSpawned = true;
    }

    private static void drawLabelValues(Graphics g, int i, int i1, int i2,
            String[] strings, int[] is, boolean flag) {
        if (strings == null || is == null) {
            return;
        }

        int count = is.length;


        for (int k = 0; k < count; k++) {
            int y;

            if (flag) {
                y = i1 + k * 2 * 19;
            } else {
                y = i1 + k * 19;
            }

            TextRenderer.setColors(g, 0xf6e1a9, -1, -1);
            TextRenderer.drawString(g, strings[k], i, y, 4);
            int labelWidth = TextRenderer.measure(strings[k]);

            TextRenderer.setStyle(3);
            TextRenderer.setSpacing(5);
            y += flag ? 19 : 0;
            int x = flag ? i : i + labelWidth;

            TextRenderer.drawString(g, new StringBuffer().append("").append(is[k]).toString(), x, y, 4);
            TextRenderer.setSpacing(0);
        }

        TextRenderer.setStyle((byte) 1);
    }


    public static void lockInput() {
        if (!isInputLocked) {
            isInputLocked = true;
            pushMessage(getString(1, 271), false);
        }
    }

    public static void unlockInput() {
        if (isInputLocked) {
            isInputLocked = false;
            pushMessage(getString(1, 272), false);
        }
    }

    static void drawShadow(Graphics g, int i, int i1, int i2) {
        int k = 50;
        if (imageCache == null) {
            imageCache = new Hashtable(10);
        }

        Image image = (Image) imageCache.get(new Integer(k));
        if (image == null) {
            image = createRoundedImage(k);
            if (imageCache.size() < 10) {
                imageCache.put(new Integer(k), image);
            }
        }

        g.drawImage(image, i1, i2, 3);
    }

    private static Image createRoundedImage(int i) {
        int j = i;
        int k = (i << 1) / 5;
        Image image = Image.createImage(j, k);
        Graphics g = image.getGraphics();
        g.setColor(0xff00ff);
        g.fillRect(0, 0, j, k);
        g.setColor(0x260c09);
        g.fillRoundRect(0, 0, j, k, j, k);
        int[] data = TileImage.pixels;
        image.getRGB(data, 0, j, 0, 0, j, k);
        int alpha = 0x64000000;
        int keyColor = g.getDisplayColor(0xff00ff);
        // The magenta background becomes transparent, the shape half-transparent.
        for (int p = 0; p < j * k; p++) {
            int rgb = data[p] & 0xffffff;
            if (rgb != keyColor) {
                data[p] = alpha | rgb;
            } else {
                data[p] = 0;
            }
        }

        return BaseCanvas.createImage(data, j, k, true);
    }



    private static void openPlayerMenu() {
        player.stop();
        cursorIndex = 0;
        setState(30);
    }

    public static void postMessage(String message) {
        pushMessage(message, false);
    }

    public static void pushMessage(String message, boolean pinned) {
        if (message.equals("")) {
            return;
        }




        String entry = new StringBuffer().append("0").append("^").append((byte) 7).append("^").append("").append("^").append(message).append("^").append(-1).append("^").append(-1).append("^").append(-1).append("^").append(0).append("^").append("").append("^").append(-1).append("^").append(-1).toString();
        if (!ChatLog.accepts(entry)) {
            return;
        }
        ChatLog.append(1, entry);
        if (pinned) {
            ChatLog.entries[7][ChatLog.heads[7]] = entry;
            ChatLog.entries[0][ChatLog.heads[0]] = entry;
            ChatLog.commit(ChatLog.buffers, ChatLog.heads, ChatLog.starts, 7, 30);
            ChatLog.commit(ChatLog.buffers, ChatLog.heads, ChatLog.starts, 0, 30);
        }
    }

    public static boolean isIdle() {
        return !isDialogOpen() && !isMenuOpen();
    }

    public static void resetLevelSelection() {
        levelCodes = null;
        levelNames = null;
        levelIndex = -1;
        menuSubtitle = null;
        infoText = null;
        menuSelection = 0;
        actionDeadline = 0L;
        dataSource = null;
        entryOpen = false;
    }
}
