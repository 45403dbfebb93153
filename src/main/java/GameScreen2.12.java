import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameScreen2 extends GameCanvas implements Constants {
    public static boolean flagR;
    public static boolean flagU;
    public static byte[] saveData;
    static long frameTime2;
    public static Sprite currentFrame;
    public static AnimationPlayer buttonA;
    public static AnimationPlayer ok;
    public static AnimationPlayer cancelButton;
    public static AnimationPlayer buttonB;
    public static AnimationPlayer buttonC;
    public static AnimationPlayer cancelButton2;
    static String pendingText;
    public static Graphics screenGraphics;
    public static int redrawState;
    public static boolean flagAa;
    public static boolean active;
    public static int cursorX2;
    public static String titleText;
    public static String infoTitle;
    public static String infoText;
    public static String[] menuItems;
    public static byte byteAs;
    static int paddingX;
    static int availWidth;
    static int gridHeight;
    public static boolean[] buttonPressed;
    public static byte difficulty;
    public static ItemGrid currentPlayer;
    public static int countU;
    public static long[] timestamps;
    public static int activeFlags;
    public static PacketDecoder activeConnection;
    public static int pendingDialog;
    public static Vector actionQueue;
    public static Vector effectList;
    static int focusIndex;
    static int selectedItem;
    static Vector lineList;
    static HeroUnit player;
    static Actor currentItem;
    static int cursorIndex;
    public static boolean isSoundEnabled;
    private static int listOffset2;
    private static boolean hasDialog;
    public static int eventStep;
    static boolean confirmPending;
    static boolean canSkip;
    private static int[][] animationTable;
    private static int animationRow;
    private static int animationCol;
    private static int[] animationTiming;
    private static boolean eventIconsFlag;
    private static String[] animationNames;
    public static String dialogText;
    public static boolean hasHint;
    private static int lineCount;
    private static int sceneA;
    private static int paddingLeft;
    private static int paddingTop;
    private static int paddingRight;
    private static int dialogKind;
    public static String[] dataNames;
    public static int[] dataValues;
    public static String[] dataLabels;
    public static int dataCount;
    public static String dataPath;
    public static int dataLength;
    public static String[] dataKeys;
    public static int[] dataSizes;
    public static long[] dataStamps;
    public static short[] dataShorts;
    public static int[] dataIndexes;
    private static int frameIndex;
    private static int frameCount2;
    public static int entryCount;
    public static int entryIndex;
    public static int currentPage;
    public static int entryHeight;
    private static int ifState;
    public static int entryGap;
    public static String entryText;

    private static void updateSlotFocus() {
        int[][] tmp = buildCenteredColumn(2, 193, 100, 17, 3);

        canSkip = false;
        for (short i = 0; i < 2; i++) {
            if (hitTestPointerRect(tmp[i])) {
                if (listOffset2 == i) {
                    canSkip = true;
                } else {
                    listOffset2 = i;
                }
                redrawState = 3;
                return;
            }
        }
    }

    public static int findHitRow(int count, int x, int startY, int width, int step) {
        int frames[][] = new int[count][4];
        for (int i = 0; i < count; i++) {
            frames[i][0] = x;
            frames[i][1] = startY + i * step;
            frames[i][2] = width;
            frames[i][3] = step;
        }
        for (int i = 0; i < count; i++) {
            if (hitTestPointerRect(frames[i])) {
                return i;
            }
        }
        return -1;
    }

    public static void setFocusRow(int x, int y) {
        int hit = hitRowAt(x, 0);
        if (hit != -1) {
            if (cursorIndex == hit) {
                canSkip = true;
            } else {
                cursorIndex = hit;
                redrawState = 3;
            }
        }
    }

    private static void moveCursorBy(int x, int delta) {
        int idx = hitRowAt(x, 0);
        if (idx != -1) {
            int tIndex = idx + delta;
            if (tIndex == selectedItem) {
                confirmPending = true;
            } else if (tIndex < menuItems.length) {
                selectedItem = tIndex;
            }

        }
    }

    public static void openMenu(int menu) {
        int[] timing = animationTable[menu];
        animationRow = menu;
        animationCol = 0;
        animationTiming = timing;
        eventIconsFlag = true;
        pushState(10);
    }

    public static void showDialog(int kind) {
        switch (kind) {
            case 1:
                int[] pkmList = {
                    0x55, 0x56, 0x5f, 0x6f, 0x27
                };
                Settings2.showOptions((HeroUnit) currentItem, pkmList);
                break;

            case 0:
                int[] pkList = {
                    0x55, 0x56, 0x57, 0x5c, 0x6c, 0x27
                };
                Settings2.showOptions((HeroUnit) currentItem, pkList);
        }
    }

    public static void buildRankMenu() {
        if (dataValues == null) {

            return;
        }
        int i = dataValues.length + 1;

        int[] actions = new int[i];
        String[] descs = new String[i];

        for (i = 0; i < actions.length; i++) {
            if (i == actions.length - 1) {
                // last entry closes the rank menu
                actions[i] = 0x100000E;
                descs[i] = getStringEntry(1, 14);
            } else {
                actions[i] = dataValues[i];
                descs[i] = "" + (i + 1) + "." + dataNames[i];
            }
        }
        animationTiming = actions;
        animationNames = descs;
        animationCol = 0;
        animationRow = 17;
        eventIconsFlag = false;
        pushState(10);
    }

    private static void showStartMenu() {
        if (hasFlag(2048)) {
            openMenu(1);
        } else {
            openMenu(0);
        }
        eventStep = 1;
    }

    private static void goBack() {
        boolean tag = false;
        switch (animationRow) {
            case 8:
            case 9:
            case 10:
            case 11:

                tag = true;
            default:

        }

        if (pendingDialog != -1) {
            pushState(pendingDialog);

        } else {
            switch (animationRow) {
                case 0:
                case 1:
                case 15:
                case 18:
                case 19:
                case 12:
                case 17:
                    processPendingScreen();
                    pushState(30);
                    eventStep = 0;
                    return;
                default:
            }

            if (animationRow > 7) {

                if (tag) {
                    openMenu(4);
                    return;
                } else if (animationRow == 16) {
                    openMenu(9);
                    return;
                } else if (animationRow == 14) {
                    openMenu(3);
                    return;
                } else {
                    if (animationRow == 13)
                        openMenu(12);
                    return;
                }

            }

            showStartMenu();
            eventStep = 1;
        }
    }

    public static void handleCommand(int command) {
        switch (command) {
            case 1:
                activeConnection.sendAction(417);
                goBack();
                break;
            case 2:
                openMenu(3);
                break;
            case 3:
                activeConnection.requestItems((byte) 0, 0, (byte) 0);
                break;
            case 4:
                openMenu(4);
                break;
            case 5:
                pushState(57);
                break;
            case 6:
                Settings2.target = player;
                activeConnection.sendAction(404);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 7:
                openMenu(6);
                break;
            case 8:
                openMenu(7);
                break;
            case 9:
                pushState(17);
                break;
            case 10:
                showToast(getStringEntry(0, 387));
                processPendingScreen();
                break;
            case 11:
                activeConnection.requestPage(3300);
                processPendingScreen();
                break;
            case 12:
            case 13:
                goBack();
                break;
            case 15:
                if (hasFlag(2048)) {
                    pushState(45);
                    return;
                }
                break;
            case 16:
                if (currentItem != null) {
                    currentItem = null;
                }
                activeConnection.requestScreen(0, 0, true);
                break;
            case 17:
                if (currentItem != null) {
                    currentItem = null;
                }

                activeConnection.requestScreen(1, 0, true);
                break;
            case 18:
                if (currentItem != null) {
                    currentItem = null;
                }
                activeConnection.requestScreen(4, 0, true);
                break;
            case 19:
                activeConnection.requestPage(3101);
                break;
            case 20:
                activeConnection.requestStatus();
                focusIndex = 0;
                pushState(31);
                break;
            case 23:
                openScreen(1, true);
                break;
            case 24:
            case 131:
                openScreen(0, true);
                break;
            case 25:
            case 1381: {
                ListScreen.setup(new String[]{getStringEntry(1, 670), getStringEntry(1, 291), getStringEntry(1, 671)},
                        new int[]{2, 1, 3}, 0);
                ListScreen.listId = 0;
                ListScreen.title = getStringEntry(1, 672);
                ListScreen.subtitle = getStringEntry(1, 673);
                for (int i = 0; i < Pet.items.size(); i++) {
                    Pet ii = (Pet) Pet.items.elementAt(i);
                    if (ii == null) continue;
                    if (!ii.isSpecialPet()) {
                        ListScreen.addItem(new String[]{"" + ii.image, "" + ii.type, "" + ii.name}, ii.id, ii.label);
                    }
                }
                pushState(56);
                break;
            }
            case 26:
            case 1304:
                pushState(59);
                EquipMenu.openScreen(true);
                break;
            case 27:
                pushState(43);
                OptionsMenu.setPage(1);
                break;
            case 28:
                Settings2.target = player;
                activeConnection.sendAction(271);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 29:
            case 1383:
                activeConnection.requestDefaultPage();
                break;
            case 30:
                activeConnection.requestPage(3000);
                showPopup(0);
                break;
            case 31:
                pushState(76);
                TimedItem.visibleCount = player.effects.size();
                startListInput(TimedItem.visibleCount, 8);
                break;
            case 32:
                Settings2.target = player;
                activeConnection.sendAction(411);
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                break;
            case 33:
                openMenu(11);
                break;
            case 34:
                showToast(getStringEntry(0, 388));
                break;
            case 35:
                resetInput2();
                activeConnection.requestList((byte) 5, 0, 5);
                showPopup(0);
                break;
            case 36:
                resetInput2();
                activeConnection.requestList((byte) 6, 0, 5);
                showPopup(0);
                break;
            case 37:
                resetInput2();
                activeConnection.requestList((byte) 7, 0, 5);
                showPopup(0);
                break;
            case 38:
                resetInput2();
                activeConnection.requestList((byte) 4, 0, 5);
                showPopup(0);
                break;
            case 39:
                pushState(49);
                MessageBoard.open();
                break;
            case 40:
                openMenu(10);
                break;
            case 41: {
                if (!HeroUnit.hasSelection()) {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                HeroUnit test;
                if ((test = Actor.findActiveHero(actionQueue, player.id)) != null)
                    test.level = player.level;
                pushState(81);
                Settings2.open((byte) 0);
                break;
            }
            case 42:
                if (!HeroUnit.hasSelection()) {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                pushState(81);
                Settings2.open((byte) 0);
                break;
            case 43:
                if (isSoundEnabled) {
                    pushMessage(getStringEntry(1, 522), true);
                    processPendingScreen();
                    return;
                }
                if (HeroUnit.hasSelection() || HeroUnit.hasSelection()) {
                } else {
                    showToast(getStringEntry(0, 157));
                    return;
                }
                break;
            case 44:
                resetInput2();
                activeConnection.requestList((byte) 2, 0, Settings2.listSizes[1]);
                showPopup(0);
                break;
            case 45:
                openMenu(9);
                break;
            case 46:
                switch (player.clanRole) {
                    case 0:
                        showToast(getStringEntry(1, 668));
                        break;
                    case 1:
                    case 2:
                        Settings2.target = player;
                        activeConnection.sendAction(410);
                        Buttons.reset();
                        processPendingScreen();
                        pushState(83);
                        eventStep = 0;
                        break;
                    default:
                        showToast(getStringEntry(1, 669));
                        break;
                }
                break;
            case 47:
                if (player.clanRole != 0) {
                    resetStrings();
                    titleText = "";
                    infoTitle = MenuScreen2.clanName;
                    infoText = getStringEntry(1, 677) + MenuScreen2.clanLeader + '\n'
                            + getStringEntry(1, 678) + effectList.size() + '/' + MenuScreen2.memberLimit + '\n'
                            + getStringEntry(1, 679) + MenuScreen2.clanLevel + '\n'
                            + Utils.fillPlaceholder(getStringEntry(1, 680), MenuScreen2.clanFunds) + '\n'
                            + getStringEntry(1, 681) + MenuScreen2.clanRank + '\n'
                            + getStringEntry(1, 682) + MenuScreen2.clanPoints + '\n'
                            + getStringEntry(1, 683) + MenuScreen2.clanHonor + '\n'
                            + getStringEntry(1, 684) + MenuScreen2.clanNotice + '\n'
                            + getStringEntry(1, 685) + '\n' + "^x" + MenuScreen2.clanDescription + "^t";
                    replaceState(1);
                } else {
                    showToast(getStringEntry(1, 675));

                }
                break;
            case 48:
                if (player.clanRole == 0) {
                    // not a clan member
                    showToast(getStringEntry(1, 675));
                    return;
                } else if (player.clanRole == 1) {
                    showToast(getStringEntry(1, 676));
                    return;
                }

                replaceState(80);
                break;
            case 49:
                MenuScreen2.listId = 1;
                activeConnection.requestGroup(MenuScreen2.listId, 0, 6);
                showPopup(0);
                MenuScreen2.pendingAction = 1;
                MenuScreen2.onSelect();
                pushState(60);
                break;
            case 50:
                MenuScreen2.listId = 0;
                activeConnection.requestGroup(MenuScreen2.listId, 0, 6);
                showPopup(0);
                MenuScreen2.pendingAction = 1;
                MenuScreen2.onSelect();
                pushState(60);
                break;
            case 51:
                pushState(81);
                break;
            case 52:
                resetInput2();
                activeConnection.requestList((byte) 3, 0, Settings2.listSizes[3]);
                showPopup(0);
                break;
            case 58:
            case 1379:
                resetInput2();
                activeConnection.requestList((byte) 0, 0, 5);
                showPopup(0);
                break;
            case 59:
            case 1382:
                pushState(63);
                break;
            case 60:
                activeConnection.requestRefresh();
                showPopup(0);
                break;
            case 61:
                showToast(getStringEntry(1, 674));
                break;
            case 62:
                openServiceScreen();
                break;
            case 63:
            case 1380:
                pushState(61);
                break;
            case 64:
                activeConnection.requestService(10005);
                break;
            case 65:
                activeConnection.requestService(10090);
                break;
            case 66:
                pushState(43);
                OptionsMenu.setPage(0);
                break;
            case 67:
                activeConnection.requestService(10005);
                break;
            case 68:
                InputForm.show((byte) 0x1c);
                break;
            case 69:
                pushState(44);
                OptionsMenu.slot = 0;
                startTextInput(getStringEntry(0, OptionsMenu.slotIds[OptionsMenu.slot]), 435, 9);
                break;
            case 70:
                pushState(46);
                break;
            case 71:
                pushState(25);
                break;
            case 72:
                activeConnection.requestPage(3500);
                break;
            case 73:
                pushState(26);
                cursorIndex = 1;
                break;
            case 75:
                openMenu(13);
                break;
            case 76:
                openScreen(9, true);
                break;
            case 77:
                activeConnection.sendFirstChoice(0, (byte) 5);
                break;
            case 78:
                activeConnection.sendSecondChoice(0, (byte) 5);
                break;
            case 79:
                ClanSettings.category = 0;
                InputForm.show((byte) 0x34);
                break;
            case 80:
                ClanSettings.category = 1;
                InputForm.show((byte) 0x34);
                break;
            case 81:
                ClanSettings.category = 2;
                InputForm.show((byte) 0x34);
                break;
            case 82:
                ClanSettings.category = 3;
                InputForm.show((byte) 0x34);
                break;
            case 83:
                activeConnection.requestPage(1);
                break;
            case 84:
                activeConnection.requestPage(2);
                break;
            case 85:
                activeConnection.requestPage(3);
                break;
            case 86:
                activeConnection.requestPage(4);
                break;
            case 1340:
                activeConnection.requestPage(3700);
                break;
            default:

        }

    }

    private static void handleKey(int key) {
        if (key != 12 && key != 13) {
            advanceTutorial(animationCol);
        } else {
            rewindTutorial();
        }
        if (animationRow == 17) {
            int value = key;
            if (key == 0x100000C) {
                goBack();

                return;
            } else if (value == 0x100000E) {
                // close entry of the rank menu
                processPendingScreen();
                pushState(30);
                eventStep = 0;
                return;
            } else {
                activeConnection.sendRankAction(value);

                showPopup(0);
                return;
            }
        }

        handleCommand(key);
    }

    public static void sendCommand(int command) {
        if (player.clanRole == 1
                || player.clanRole == 2
                || player.clanRole == 3) {
            activeConnection.postCommand(command);
            pushMessage(getStringEntry(0, 284), true);
            clearState();

        } else {
            pushMessage(getStringEntry(1, 686), false);
        }
    }

    // index of the single bit set in activeFlags, or -1
    public static int getBitIndex() {
        if (activeFlags == 1) {
            return 0;
        }
        if (activeFlags == 2) {
            return 1;
        } else if (activeFlags == 4) {
            return 2;
        } else if (activeFlags == 8) {
            return 3;
        }
        if (activeFlags == 16) {
            return 4;
        } else if (activeFlags == 32) {
            return 5;
        }
        if (activeFlags == 64) {
            return 6;
        } else if (activeFlags == 128) {
            return 7;
        }
        if (activeFlags == 256) {
            return 8;
        } else if (activeFlags == 512) {
            return 9;
        } else {
            return -1;
        }
    }

    private static void drawHintPanel(Graphics g) {
        int cardCount = QuestEntry.all.size();
        if (cardCount > 0) {
            QuestEntry item;
            if ((item = (QuestEntry) QuestEntry.all.elementAt(cardCount - 1)) != null) {
                lineCount = item.rewards.size() + 1;
                if (item.rewards.size() > 1) {
                    lineCount--;
                }
                String[] contents = new String[lineCount];
                if (!hasHint) {
                    contents[lineCount - 1] = getStringEntry(0, 39);
                } else {
                    contents[lineCount - 1] = getStringEntry(1, 688);
                }

                if (item.rewards.size() == 1) {
                    contents[0] = ((MenuItem) item.rewards.elementAt(0)).name;
                } else {
                    // the first reward is skipped when there are several
                    for (int i = 1; i < item.rewards.size(); i++) {
                        contents[i - 1] = ((MenuItem) item.rewards.elementAt(i)).name;
                    }
                }

                MenuRenderer.drawMenu(g, dialogText, contents,
                        cursorIndex, 300, true,
                        getStringEntry(1, 689), true);
            } else {
                lineCount = 1;
                String contents[] = new String[lineCount];
                contents[0] = getStringEntry(0, 2);

                MenuRenderer.drawMenu(g, dialogText, contents,
                        cursorIndex, 300, true,
                        getStringEntry(1, 689), true);
            }
            MenuRenderer.drawSoftKeys(g, 2, 38);
        }

    }

    private static void drawQuickGuide(Graphics g) {

        if (QuestEntry.visibleMenu != null && QuestEntry.visibleMenu.size() > 0) {
            int cardCount = QuestEntry.visibleMenu.size();
            String contents[] = new String[(lineCount = cardCount + 1)];

            contents[lineCount - 1] = getStringEntry(0, 39);
            MenuItem item;
            for (int i = 0; i < cardCount; i++) {
                item = (MenuItem) QuestEntry.visibleMenu.elementAt(i);
                if (item == null) {
                    continue;
                }
                contents[i] = item.name;
            }
            MenuRenderer.drawMenu(g, " ", contents, cursorIndex, 300, true,
                    "\u5feb\u901f\u5f15\u5bfc", true);
        }
    }

    public static void enterScene(String desc, int r, int focus, short paddingLeft,
            short paddingTop, int k) {
        if (hasDialog) {
            hidePopup();
        }
        dialogText = desc;
        dialogKind = r;
        sceneA = focus;
        GameScreen2.paddingLeft = paddingLeft;
        GameScreen2.paddingTop = paddingTop;
        cursorIndex = 0;
        paddingRight = k;
        flagU = false;
        processPendingScreen();
        pushState(69);
    }

    public static void releaseResources() {
        resetTileMap();
        destroyAll();
        resetState();
        startScreen();
        enterScreen(4);
        GameScreen2.flagAa = false;
        if (activeConnection != null) {
            activeConnection.shutdown();
            activeConnection = null;
        }
    }

    public static boolean hasFeature() {
        return isState(23);
    }

    public static void openUrl(String url) {
        try {
            if (url != null && url.length() > 1) {
                ((MIDlet) CMidlet.s_midlet).platformRequest(url);
            }
            GameCanvas.runState = -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void initPaging() {
        hidePopup();
        replaceState(66);
        frameCount2 = dataLength / 6 + (dataLength % 6 == 0 ? 0 : 1);
        frameIndex = 0;
        MenuRenderer.marqueeOffset = 19;
    }

    private static void drawRanking(Graphics g) {
        MenuRenderer.drawTitle(g, -1, 3, dataPath);
        MenuRenderer.drawBackdrop(g);
        Graphics tempG = g;
        currentFrame.drawFrame(screenGraphics, 6,
                (640 - currentFrame.frameWidth(6)) >> 1, 53, 0);

        for (int i = 0; i < dataLabels.length; i++) {
            if (!dataLabels[i].equals(getStringEntry(1, 299))) {
                tempG.setColor(0xF6E1A9);
                if (dataCount == 255) {
                    TextRenderer.drawAligned(tempG, dataLabels[i],
                            LayoutConstants.vipColumns[i], 59, 0);
                } else {
                    TextRenderer.drawAligned(tempG, dataLabels[i],
                            LayoutConstants.columns[i], 59, 0);
                }
            }
        }

        MenuRenderer.drawHeaderBar(g, 180, 90, 280, 198, 6);
        currentFrame.drawFrame(g, 90, 0, 0, 0);

        int offsetIdx = 0;
        int i = frameIndex * 6;
        for (int i2 = 0; i2 < 6; i2++) {
            if (i + i2 >= dataLength) {
                continue;
            }

            TextRenderer.setGlyphColor(g, 0xffffff, 0, -1);
            if (dataCount == 255) {
                TextRenderer.drawAligned(g, Utils.formatDateTime(dataStamps[i + i2] * 1000L, true),
                        LayoutConstants.vipColumns[0], 90 + i2 * 33, 0);
                TextRenderer.drawAligned(g, dataShorts[i + i2] + "",
                        LayoutConstants.vipColumns[1], 90 + i2 * 33, 0);
                TextRenderer.drawAligned(g, dataIndexes[i + i2] + "",
                        LayoutConstants.vipColumns[2], 90 + i2 * 33, 0);
                continue;
            }

            g.setClip(0, 0, 640, 360);

            TextRenderer.drawAligned(g, (i + i2 + 1) + ".", LayoutConstants.columns[0], 90 + i2
                    * 33, 0);

            if (dataCount != 1) {

                TextRenderer.drawAligned(g, dataSizes[i + i2] + "",
                        LayoutConstants.columns[2] + 7, 90 + i2 * 33, 0);
            }

            int leftBound = LayoutConstants.columns[1] - 16;
            int topBound = 90 + i2 * 33;
            int rightBound = LayoutConstants.columns[2] + 7 - leftBound;
            if (dataCount == 1) {
                rightBound = LayoutConstants.columns[3] - leftBound;
            }

            if (g.getFont().stringWidth(dataKeys[i + i2]) > rightBound) {
                offsetIdx += 2;
            }
            int currentOffset = 0;
            if (offsetIdx == 2) {
                currentOffset = offsetIdx;
            }

            TextRenderer.setMode((byte) 0);
            MenuRenderer.drawWrappedText(g, dataKeys[i + i2],
                    TextRenderer.measure(dataKeys[i + i2]), leftBound,
                    topBound, rightBound, 33,
                    currentOffset);
        }

        if (frameCount2 > 1) {

            String pageText = getStringEntry(1, 230);
            MenuRenderer.drawCenteredText(g, pageText + "(" + (frameIndex + 1)
                    + "/" + frameCount2 + ")", 100, 330, 440,
                    22, 333);
        }
    }

    public static void resetInput2() {
        entryText = "";
        entryCount = 0;
        entryIndex = 0;
        currentPage = 0;
        entryHeight = 0;
    }

    public static int getInputValue() {
        return currentPage * entryHeight + entryCount;
    }

    public static void startTextInput(String text, int ifState, int height) {
        resetInput2();
        entryGap = 0;
        entryText = text;
        GameScreen2.ifState = ifState;
        entryHeight = height;
        int[] a = TextLayout.computeLines(entryText, GameScreen2.ifState);
        entryIndex = a[0] / height + (a[0] % height == 0 ? 0 : 1);
        currentPage = 0;
        entryCount = 0;
        redrawState = 3;
    }

    public static void startListInput(int length, int height) {
        resetInput2();
        entryHeight = height;
        entryIndex = length / height + (length % height == 0 ? 0 : 1);
        currentPage = 0;
        entryCount = 0;
        redrawState = 3;
    }

    public static void setFlag(boolean flag) {
        boolean flag_a = false;
        handleInput(flag_a);
    }

    public static void setFlagAndApply(boolean flag, boolean flag_a) {
        handleInput(flag_a);
    }
}
