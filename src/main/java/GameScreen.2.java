import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends ScreenBase implements GameConstants {
    public static boolean flagR;
    public static boolean active2 = true;
    public static Animation currentFrame;
    public static AnimationPlayer buttonSprite;
    public static AnimationPlayer cancelButton;
    public static AnimationPlayer cancelButton2;
    public static int redrawState;
    public static byte difficulty;
    public static ImageResource imageA;
    public static Vector history;
    static Graphics canvasGraphics;
    public static int activeFlags;
    static int cameraX;
    static int cameraY;
    static Player player;
    static int cornerCount;
    public static int[] gridCells;
    public static int entryCount;
    public static int entryIndex;
    public static int currentPage;
    public static int entryHeight;
    private static int ifState;
    public static String entryText;
    public static int entryColor;
    public static int entryStyle;
    public static int entryAlign;
    public static String entryPrefix;
    public static String entrySuffix;
    public static String centerLabel;
    public static int entryMax;
    public static int entryMin;
    public static int[] entryValues;
    public static String[] choiceLabels;
    public static boolean changed;
    public static int maxEntries;
    public static int minEntries;
    public static boolean altModeEnabled;
    private static boolean initialized;
    private static OptionItem[] itemArray;
    private static String itemLabel;
    private static byte[] itemData;
    private static byte focusedRow;
    private static int actionIndex;
    private static AnimationPlayer[] itemWidgets;
    static Vector commandList;

    public static void handleInput(boolean j) {
        boolean flag = hitTestCursorRect(340, 325, 150, 32);
        boolean flag1 = hitTestCursorRect(150, 325, 150, 32);
        if (entryIndex > 1) {
            if (flag1) {
                if (--currentPage < 0) {
                    currentPage = entryIndex - 1;
                }
                entryCount = 0;
                if (j) {
                    UiPainter.resetScroll();
                }
                redrawState = 3;
                return;
            }
            if (flag) {
                if (++currentPage >= entryIndex) {
                    currentPage = 0;
                }
                entryCount = 0;
                if (j) {
                    UiPainter.resetScroll();
                }
                redrawState = 3;
                return;
            }
        }
        if (!j) {
            return;
        }
        if (canAct(16388)) {
            if (--entryCount < 0) {
                if (currentPage > 0) {
                    currentPage--;
                }
                entryCount = entryHeight > 0 ? entryHeight - 1 : 0;
            }
            if (j) {
                UiPainter.resetScroll();
            }
            redrawState = 3;
            return;
        }
        if (canAct(33024)) {
            if (++entryCount >= entryHeight) {
                if (currentPage < entryIndex - 1) {
                    currentPage++;
                }
                entryCount = 0;
            }
            if (j) {
                UiPainter.resetScroll();
            }
            redrawState = 3;
        }
    }
    public static void drawPage(Graphics g, int i, int j, boolean flag) {
        drawPage(g, i, j, flag, 16);
    }
    public static void drawPage(Graphics g, int i, int j, boolean flag, int k) {
        drawPageContent(g, i, j, k, false, -1, -1, -1);
    }
    public static void drawPageContent(Graphics g, int i, int j, int k, boolean flag, int l, int i1, int j1) {
        if (!flag) {
            TextRenderer.setGlyphColor(g, 16179625, -13870883, -1);
            int ai[] = TextLayout.computeLines(entryText, ifState);
            TextLayout.drawLines(g, entryText, ai, i, j, currentPage * entryHeight, entryHeight, k, false);
        }
        if (entryIndex > 1) {
            UiPainter.drawCenteredText(
                g,
                TextFormat.fillTwoInts(getStringEntry(1, 296), currentPage + 1, entryIndex),
                100,
                330,
                440,
                22,
                333
            );
            currentFrame.queueFrame(2, 230, 330, 1);
            currentFrame.queueFrame(2, 410, 330, 0);
        }
        if (l != -1) {
            cancelButton.advance();
            cancelButton.drawWithFlags(g, l, i1, 2);
            cancelButton.drawWithFlags(g, l, j1, 0);
        }
    }
    public static void paintSprite(Animation sprite, Graphics g, int i, int j, int k, int l) {
        if (sprite != null) {
            try {
                sprite.drawFrame(g, i, j, k, 0);
                return;
            } catch (Exception exception) {
                if (sprite == SpriteLoader.getSprite(25)) {
                    drawSelectionMarker(g, j, k);
                }
            }
        }
    }
    public static void drawSelectionMarker(Graphics g, int i, int j) {
        g.setColor(65280);
        g.fillRect(i, j, 27, 27);
    }

    private static void resetState2() {
        entryColor = 0;
        entryStyle = 0;
        entryAlign = 0;
        entryPrefix = null;
        entrySuffix = null;
        centerLabel = null;
        entryMax = 0;
        entryMin = 0;
        entryValues = null;
        choiceLabels = null;
        changed = false;
    }
    /**
     * 初始化选项菜单
     */
    public static void initOptions(int b4) {
        actionIndex = 0;
        itemLabel = getStringEntry(1, 289);
        itemArray = new OptionItem[7];
        itemArray[0] = new OptionItem(getStringEntry(1, 290), (byte)0, 0);
        String[] levelLabels = new String[maxEntries - minEntries + 1];
        for (int i = 0; i < levelLabels.length; i++) {
            levelLabels[i] = "+" + (minEntries + i);
        }
        itemArray[1] = new OptionItem(getStringEntry(1, 291), levelLabels, 1, 0);
        itemArray[2] = new OptionItem(getStringEntry(1, 292), (byte)0, 2);
        itemArray[3] = new OptionItem(getStringEntry(1, 293), OptionLabels.modeChoices, 3, 0);
        itemArray[4] = new OptionItem(getStringEntry(1, 294), OptionLabels.switchChoices, 4, altModeEnabled ? 2 : 1);
        itemArray[5] = new OptionItem(getStringEntry(1, 295), (byte)2, 5);
        itemArray[6] = new OptionItem(getStringEntry(1, 262), (byte)3, 6);
        focusedRow = 1;
        itemData = new byte[3];
        initialized = true;
    }
    private static void drawOptionList(Graphics g) {
        if (!initialized) return;

        int len = itemArray.length;
        int h = len * 28 + 32;
        // 起始绘制位置
        int startY = (360 - h >> 1) + 9 + 32;
        UiPainter.drawPanel(g, "", 180, h, true, itemLabel, false);
        // 光标
        UiPainter.drawButtonFrame(g, 230, startY + focusedRow * 28- 9, 180, 28, -1);
        for (int i = 0; i < len; i++) {
            OptionItem item = itemArray[i];
            int y = startY + i * 28;
            int x = 239;
            item.y = y;
            switch (item.type) {
                case 0:
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x, y);
                    break;
                case 1:
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x, y);
                    x += TextRenderer.measure(item.label) + 9;
                    buttonSprite.drawWithFlags(g, x, y, 0);
                    x += 22;
                    int w = TextRenderer.measure(item.choices[item.selected]) + 19;
                    g.setColor(14595437);
                    g.fillRect(x, y, w, 19);
                    g.setColor(5385734);
                    TextRenderer.draw(g, item.choices[item.selected], x + 9, y);
                    x += 19 + w;
                    buttonSprite.drawWithFlags(g, x, y, 1);
                    break;
                case 2:
                case 3:
                    int hx = TextRenderer.measure(item.label);
                    g.setColor(16179625);
                    TextRenderer.draw(g, item.label, x + (180 - hx >> 1), y);
                    break;
            }
        }
        buttonSprite.advance();
    }
    private static void loadTabs() {
        SpriteLoader.getSprite(8);
        itemWidgets = new AnimationPlayer[2];
        for (int i = 0; i < itemWidgets.length; i++) {
            itemWidgets[i] = new AnimationPlayer(SpriteLoader.getSprite(8), i);
            itemWidgets[i].loop = true;
        }
    }
    public static void startScreen() {
        createScreenBuffer();
        ScreenBase.loadResource("/5");
        loadTabs();
        ScreenBase.closeStream();
    }
    private static void drawVisibleSprites(Graphics g, int left, int top, int width, int height)
    {
        int offsetX = left % 19 * 36;
        int offsetY = top % 11 * 36;
        int[] clip = new int[4];
        clip[0] = left * 36;
        clip[1] = top * 36;
        clip[2] = (width + 1) * 36;
        clip[3] = (height + 1) * 36;
        g.setClip(offsetX, offsetY, (width - left + 1) * 36, (height - top + 1) * 36);
        for (int i = 0; i < commandList.size(); i++) {
            GameObject sprite = (GameObject)commandList.elementAt(i);
            if (sprite == null) continue;

            try {
                if (sprite.intersects(clip)) {
                    int x = offsetX + (sprite.x * 3 >> 1) - clip[0];
                    int y = offsetY + (sprite.y * 3 >> 1) - clip[1];
                    sprite.draw(g, x, y);
                }
            } catch (Exception exception) {}
        }
    }
    private static void updateSprites(Vector sprites)
    {
        Vector activeSprites = new Vector();
        // 重置标记并收集可被遮挡的对象
        for (int i = 0; i < commandList.size(); i++) {
            GameObject sprite = (GameObject)commandList.elementAt(i);
            if (sprite == null) continue;

            sprite.covered = false;
            if (sprite.canBeCovered()) {
                activeSprites.addElement(sprite);
            }
        }

        for (int i = 0; i < sprites.size(); i++) {
            GameObject sprite = (GameObject)sprites.elementAt(i);
            if (sprite == null || (sprite.kind != 0 && sprite.kind != 1 && sprite.kind != 2)) {
                continue;
            }

            if (sprite.kind == 0) {
                ((Player)sprite).takeHighlights();
            } else {
                sprite.updateBounds();
            }
            for (int j = 0; j < activeSprites.size(); j++) {
                GameObject activeSprite = (GameObject)activeSprites.elementAt(j);
                if (activeSprite == null || activeSprite.y < sprite.y) {
                    continue;
                }

                Object collisionReport = null;
                if (sprite.kind == 0) {
                    ((Player)sprite).takeHighlights();
                }
                if (activeSprite.intersects(sprite.bounds)) {
                    activeSprite.markCovered(sprite.bounds);
                }
            }
        }

        int loopCount = 1;
        while (loopCount > 0) {
            loopCount--;
            for (int i = 0; i < activeSprites.size(); i++) {
                GameObject sprite1 = (GameObject)activeSprites.elementAt(i);
                if (sprite1 == null || !sprite1.covered) {
                    continue;
                }

                for (int j = 0; j < activeSprites.size(); j++) {
                    GameObject sprite2 = (GameObject)activeSprites.elementAt(j);
                    if (sprite2 != null && GameObject.overlaps(sprite2.bounds, sprite1.outerBounds)) {
                        sprite2.markCovered(sprite1.outerBounds);
                    }
                }
            }
        }
    }
    private static void drawSprites(Vector commandList)
    {
        for (int i = 0; i < commandList.size(); i++) {
            GameObject sprite;
            int x;
            int y;

            if ((sprite = (GameObject)commandList.elementAt(i)) == null) {
                continue;
            }
            x = (sprite.x - cameraX) * 3 >> 1;
            y = (sprite.y - cameraY) * 3 >> 1;
            if (sprite.kind == 0) {
                ((Player)sprite).drawPlayer(canvasGraphics, x, y);
            } else if (sprite.kind == 1) {
                Actor actor = (Actor)sprite;
                if (Player.chosenTarget == actor) {
                    TextRenderer.setGlyphColor(canvasGraphics, 16777215, -583913, 4);
                    TextRenderer.drawAligned(canvasGraphics, actor.name, x, y - actor.sprite.getFrameHeight(0) - 10, 33);
                }
            } else if (sprite.kind == 2) {
                BattleObject battle = (BattleObject)sprite;
                if (!battle.isFinished() || battle.isShowing()) {
                    battle.drawObject(canvasGraphics, x, y);
                }
            }
        }
    }
}
