import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 extends GameCanvas implements Constants {
    public static Font smallFont = Font.getFont(0, 0, 8);
    public static boolean flagR;
    public static boolean inputLocked;
    public static boolean initialFlag = true;
    static HeroUnit currentHero = null;
    public static byte[] rawData;
    public static boolean loadingStarted = false;
    public static long startTime;
    public static long lastTickTime;
    static long currentTime;
    public static Panel firstPanel;
    public static Panel secondPanel;
    public static Panel thirdPanel;
    private static int animFrame;
    static int pendingState;
    static String statusText;
    public static Image offscreenImage;
    public static Graphics offscreenGraphics;
    public static int redrawState;
    public static int clickState;
    public static boolean needsRepaint;
    public static boolean touchEnabled;
    public static byte dialogState;
    public static int targetId;
    private static int combo;
    public static int[] cellValues;
    public static int[] columnValues;
    static int bitIndexA;
    static int bitIndexB;
    static int bitIndexC;
    public static byte screenMode;
    public static boolean isReady;
    public static ItemGrid firstGrid;
    public static ItemGrid secondGrid;
    public static ItemGrid thirdGrid;
    public static String noticeText;
    public static ItemGrid fourthGrid;
    public static ItemGrid fifthGrid;
    public static ItemGrid sixthGrid;
    public static ItemGrid seventhGrid;
    public static String systemText;
    public static int frameTick;
    static String popupTitle;
    static Graphics canvasGraphics;
    static int frameCounter;
    public static int tickCount;
    private static int phase2;
    private static int animTimer;
    public static PacketDecoder activeConnection;
    public static LoadingScreen activeConfig;
    static String serverName;
    static String pendingText;
    static boolean isSorted;
    private static int[] screenStack;
    private static int stackTop;
    static int columnWidth;
    static FontDecoder decoder;
    static boolean flagBY;
    static HeroUnit player;
    public static byte inputMode;
    public static String chatTarget;
    public static long chatId;
    public static int chatPort;
    public static long chatTimestamp;
    private static int[] levelCodes;
    static int[] hostPorts;
    private static String[] levelNames;
    private static int currentLevel2;
    private static String menuSubtitle;
    private static String infoText;
    private static int menuSelection;
    private static long menuDeadline;
    private static Unit dataSource;
    public static boolean entryOpen;
    private static String authToken;
    private static long authTime;
    private static int nextAction;
    private static boolean showOk;
    private static int answerKind;
    static boolean isHintShown;
    public static boolean isTutorialOn;
    public static int pingValue;
    static int dropTargetIndex;
    static int dropTargetSlot;
    private static int touchDownIndex;
    private static int touchDownSlot;
    private static int touchDownX;
    private static int touchDownY;
    static int savedX2;
    static int savedY2;
    private static int cursorY;
    private static int cursorX;
    private static int touchItem;
    private static int dragStartIndex;
    private static boolean dragInProgress;
    private static boolean hasDragPath;
    static boolean skipPending;
    private static boolean touchReleased;
    static boolean canSkip;
    private static int hoverIndex2;

    static void runPhase(int phase) {
        if (phase == 1) {
            cursorY = touchItem;
            cursorX = dragStartIndex;

            if (hasDragPath) {
                touchItem = -1;
                dragStartIndex = -1;

                if (dragInProgress) {
                    dragInProgress = false;
                }

                hasDragPath = false;

                if (skipPending) {
                    canSkip = true;
                    skipPending = false;
                }
            }

            dropTargetIndex = touchDownIndex;
            dropTargetSlot = touchDownSlot;
            savedX2 = touchDownX;
            savedY2 = touchDownY;
            touchDownIndex = -1;
            touchDownSlot = -1;
            touchDownX = -1;
            touchDownY = -1;
            touchReleased = false;

            if (screenStack[stackTop] == 22) {
                if (wasSelected(2048)) {
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                }

                if (ItemGrid.itemMode == 1 && hitTestCursorRect(331, 330, 101, 30)) {
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                }
            }

            MenuRenderer.scrollActive = false;

            if (showOk) {
                if (wasSelected(262144) || resolveHitAreas()) {
                    switch (answerKind) {
                        case 1:
                            if (activeConnection != null && activeConnection.connection != null) {
                                activeConnection.connection.cancel();
                                closeMessage();
                            }
                            break;
                        case 3:
                        case 7:
                            closeMessage();
                            break;
                        case 4:
                            closeMessage();
                            releaseResources();
                            break;
                        case 5:
                            GameMenu.setMode(0);
                            closeMessage();
                            break;
                        case 6:
                            closeMessage();
                            releaseResources();
                            break;
                        default:
                            closeMessage();
                            break;
                    }
                }
                clearState();
            }

            // the popup closes by itself once its deadline has passed
            if (isPopupActive() && authTime > 0L && authTime <= currentTime) {
                closePopup();
            }

            if (isPopupActive()) {
                if (wasSelected(196608) || isScreenTouched()) {
                    switch (nextAction) {
                        case 1:
                            if (!isCountExceeded() && screenStack[stackTop] != 11) {
                                if (screenStack[stackTop] == 9) {
                                    enterScreen(5);
                                    break;
                                }
                                if (activeConnection != null) {
                                    activeConnection.disconnect();
                                    activeConnection = null;
                                }
                                enterScreen(4);
                                break;
                            }
                            quitToTitle();
                            break;
                        case 2:
                            LoginScreen.setScreenState(2);
                            break;
                        case 3:
                            LoginScreen.setScreenState(2);
                            LoginScreen.resetLoginFields();
                            SaveStore.syncRecord(false, 1);
                            break;
                        case 6:
                            if (activeConnection != null) {
                                activeConnection.disconnect();
                                activeConnection = null;
                            }
                            enterScreen(4);
                            break;
                        case 10:
                            enterScreen(5);
                            if (activeConnection != null) {
                                activeConnection.disconnect();
                                activeConnection = null;
                            }
                            break;
                        case 11:
                            quitToTitle();
                            break;
                        default:
                            break;
                    }

                    if (nextAction != 4) {
                        closePopup();
                    }
                    if (nextAction == 7) {
                        showToastKind(getTableString(0, 309), 9);
                    }

                    redrawState = 3;
                    clickState = 3;
                }

                if (wasSelected(262144)) {
                    switch (getAnswerKind()) {
                        case 7:
                        case 8:
                        case 9:
                            clearMessageState();
                            break;
                        case 11:
                            quitToTitle();
                            break;
                        default:
                            break;
                    }
                }

                clearState();
            }

            if (isLevelActive()) {
                if (entryOpen) {
                    ItemGrid.updateEntry();
                } else {
                    // an unanswered menu is answered with its default once its deadline has passed
                    if (menuDeadline != 0L && menuDeadline > 0L && menuDeadline <= detectEmulator()) {
                        switch (currentLevel2) {
                            case 1:
                                activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                break;
                            case 2:
                                activeConnection.answerRequest(bitIndexA, (byte) 0);
                                break;
                            case 25:
                                activeConnection.sendItemChoice(targetId, combo, levelCodes[levelCodes.length - 1], cellValues);
                                break;
                            default:
                                break;
                        }

                        requestRedraw();
                    }

                    if (!isPopupActive() && levelNames != null) {
                        int[] result = MenuRenderer.scrollSelection(hoverIndex2, levelNames.length, 0, menuSelection, columnWidth);
                        menuSelection = result[0];
                        columnWidth = result[1];

                        if (wasSelected(196608)) {
                            switch (currentLevel2) {
                                case 1:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerInvite(bitIndexB, bitIndexC, 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 2:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerRequest(bitIndexA, (byte) 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerRequest(bitIndexA, (byte) 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 3:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.acceptDuel(HeroUnit.duelA, HeroUnit.duelB);
                                        HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                        requestRedraw();
                                        updateScreen();
                                        scheduleScreen(30);
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.declineDuel(HeroUnit.duelA, HeroUnit.duelB);
                                        HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                        requestRedraw();
                                        redrawState = 3;
                                    }
                                    break;
                                case 4:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerTeam(PacketDecoder.auxId, PacketDecoder.counter, 1);
                                        requestRedraw();
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerTeam(PacketDecoder.auxId, PacketDecoder.counter, 0);
                                        requestRedraw();
                                    }
                                    break;
                                case 5:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerGuild(PacketDecoder.counter, 1);
                                    } else if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerGuild(PacketDecoder.counter, 0);
                                    }
                                    requestRedraw();
                                    break;
                                case 6:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.answerTrade(PacketDecoder.counter, 1);
                                    } else if (levelCodes[menuSelection] == 283) {
                                        activeConnection.answerTrade(PacketDecoder.counter, 0);
                                    }
                                    requestRedraw();
                                    break;
                                case 7:
                                    requestRedraw();
                                    break;
                                case 8:
                                    requestRedraw();
                                    break;
                                case 11:
                                    showToastKind(TextFormat.fillTwoInts(getSecondaryString(273), hostPorts[menuSelection], hostPorts[menuSelection]), 8);
                                    requestRedraw();
                                    break;
                                case 12:
                                    requestRedraw();
                                    break;
                                case 21:
                                    if (levelCodes[menuSelection] == 282) {
                                        activeConnection.sendInputMode(inputMode);
                                    }
                                    requestRedraw();
                                    break;
                                case 22:
                                    if (levelCodes[menuSelection] == 2) {
                                        openUrl("http://wap.portal.example");
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 39) {
                                        requestRedraw();
                                    }
                                    break;
                                case 23:
                                    if (levelCodes[menuSelection] == 282) {
                                        requestRedraw();
                                        startLevel(24, getSecondaryString(249), TextFormat.fillLongMixed(getSecondaryString(274), chatTarget, chatTimestamp, MenuRenderer.lastText), 3);
                                        break;
                                    }
                                    if (levelCodes[menuSelection] == 283) {
                                        requestRedraw();
                                        activeConnection.rejectChat(chatTarget);
                                    }
                                    break;
                                case 24:
                                    if (levelCodes[menuSelection] == 2) {
                                        activeConnection.acceptChat((int) chatId, chatPort, chatTarget, (byte) 0);
                                    } else if (levelCodes[menuSelection] == 39) {
                                        activeConnection.rejectChat(chatTarget);
                                    }
                                    requestRedraw();
                                    break;
                                case 25:
                                    if (dataSource != null && levelNames[menuSelection].equals(getSecondaryString(275))) {
                                        ItemGrid.selectedGoods = dataSource;
                                        ItemGrid.refresh(false, null, null);
                                        if (dataSource.detailText == null) {
                                            dataSource.detailText = "";
                                            activeConnection.requestDetails(dataSource.id);
                                        }
                                        entryOpen = true;
                                        break;
                                    }
                                    activeConnection.sendItemChoice(targetId, combo, levelCodes[menuSelection], cellValues);
                                    requestRedraw();
                                    break;
                                case 26:
                                    if (levelCodes[menuSelection] == 2) {
                                        LoginScreen.rememberPassword = true;
                                        SaveStore.syncRecord(true, 1);
                                        OptionsMenu.applySettings(true);
                                    } else if (levelCodes[menuSelection] == 39) {
                                        LoginScreen.resetLoginFields();
                                    }
                                    requestRedraw();
                                    break;
                                case 27:
                                    if (levelCodes[menuSelection] == 2) {
                                        Tables.version = OptionsMenu.subPage;
                                        SaveStore.syncRecord(true, 3);
                                        activeConnection.reconnect();
                                        updateScreen();
                                        redrawState = 3;
                                        flagBY = true;
                                        clickState = 3;
                                    }
                                    requestRedraw();
                                    break;
                                case 28:
                                    if (levelCodes[menuSelection] == 2) {
                                        openUrl(LoginScreen.lastMessage);
                                    }
                                    requestRedraw();
                                    break;
                                default:
                                    break;
                            }
                        }

                        if (wasSelected(262144) || isCancelTouched()) {
                            switch (currentLevel2) {
                                case 0:
                                    break;
                                case 1:
                                    activeConnection.answerInvite(bitIndexB, bitIndexC, 0);
                                    requestRedraw();
                                    break;
                                case 2:
                                    activeConnection.answerRequest(bitIndexA, (byte) 0);
                                    requestRedraw();
                                    break;
                                case 3:
                                    activeConnection.declineDuel(HeroUnit.duelA, HeroUnit.duelB);
                                    HeroUnit.setDuelPair((HeroUnit) null, (HeroUnit) null);
                                    requestRedraw();
                                    break;
                                case 23:
                                case 24:
                                    activeConnection.rejectChat(chatTarget);
                                    requestRedraw();
                                    break;
                                default:
                                    requestRedraw();
                                    break;
                            }
                        }
                        clearState();
                        canSkip = false;
                    }
                }
            } else if (Settings2.state == 1 && Settings2.visible) {
                Settings2.update();
                clearState();
                canSkip = false;
            }

            if (dialogState == 3) {
                showMenu();
                clearState();
                canSkip = false;
            }
        }

        if (GameCanvas.justResumed) {
            redrawState = 3;
            clickState = 3;
        }

        screens:
        {
            switch (getCurrentScreen()) {
                case 0:
                    switch (phase) {
                        case 0:
                            String filename = "/oo";

                            // build information bundled with the application
                            try {
                                InputStream is = GameCanvas.openResource(filename);
                                DataInputStream dis = new DataInputStream(is);
                                BuildInfo.version = dis.readInt();

                                if (dis.readByte() == 1) {
                                    dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    BuildInfo.channel = dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    BuildInfo.subChannel = dis.readUTF();
                                }

                                if (dis.readByte() == 1) {
                                    dis.readUTF();
                                }

                                dis.close();
                                is.close();
                            } catch (Exception exception) {
                            }

                            loadStringTable(1);
                            loadStringTable(2);
                            loadStringTable(3);
                            loadStringTable(4);
                            SaveStore.openStore();
                            SaveStore.syncRecord(false, 3);
                            SaveStore.syncRecord(false, 4);
                            OptionsMenu.resetMenu();
                            OptionsMenu.initDefaults();
                            SaveStore.syncRecord(false, 5);
                            SaveStore.syncRecord(false, 6);
                            pendingText = getSystemInfo();
                            serverName = BuildInfo.defaultServer;
                            setPhase(2);
                            resetSaveData();
                            authToken = null;
                            authTime = 0L;
                            loadStringTable(0);
                            LoginScreen.loadServerConfig();
                            loadTabs();

                            try {
                                if (SplashImages.topImage == null) {
                                    SplashImages.topImage = Image.createImage(GameCanvas.openResource("/al.png"));
                                }
                            } catch (Exception exception) {
                            }

                            try {
                                if (SplashImages.bottomImage == null) {
                                    SplashImages.bottomImage = Image.createImage(GameCanvas.openResource("/bl.png"));
                                }
                            } catch (Exception exception) {
                            }

                            ClanSettings.modeOptions = new String[]{getSecondaryString(142), getSecondaryString(161), getSecondaryString(162)};
                            ClanSettings.levelOptions = new String[]{getSecondaryString(142), getSecondaryString(150), getSecondaryString(151), getSecondaryString(152)};
                            ClanSettings.classOptions = new String[]{getSecondaryString(142), getSecondaryString(153), getSecondaryString(154), getSecondaryString(155), getSecondaryString(156), getSecondaryString(157), getSecondaryString(158)};
                            ClanSettings.joinOptions = new String[]{getSecondaryString(142), getSecondaryString(159), getSecondaryString(160)};
                            ClanSettings.mainOptions = new String[]{getSecondaryString(142), getSecondaryString(143), getSecondaryString(144), getSecondaryString(145), getSecondaryString(146), getSecondaryString(147), getSecondaryString(148), getSecondaryString(149)};
                            InputForm.fieldLabels = new String[]{getSecondaryString(1208), getSecondaryString(1209), getSecondaryString(1210), getSecondaryString(1211), getSecondaryString(1212), getSecondaryString(1213), getSecondaryString(1214), getSecondaryString(1215), getSecondaryString(1216), getSecondaryString(1217), getSecondaryString(834)};
                            Unit.SECTION_HEADERS = new String[]{getSecondaryString(558), getSecondaryString(559), getSecondaryString(560), getSecondaryString(561)};
                            Unit.SET_NAMES = new String[]{getSecondaryString(552), getSecondaryString(553), getSecondaryString(554), getSecondaryString(555), getSecondaryString(556), getSecondaryString(557)};
                            OptionsMenu.pageValues = new String[][]{
                                    {TextFormat.fillPlaceholder(getSecondaryString(431), 30), TextFormat.fillPlaceholder(getSecondaryString(431), 40), TextFormat.fillPlaceholder(getSecondaryString(431), 50), TextFormat.fillPlaceholder(getSecondaryString(431), 60), TextFormat.fillPlaceholder(getSecondaryString(431), 70), TextFormat.fillPlaceholder(getSecondaryString(431), 80), getSecondaryString(432)},
                                    {TextFormat.fillPlaceholder(getSecondaryString(433), 30), TextFormat.fillPlaceholder(getSecondaryString(433), 40), TextFormat.fillPlaceholder(getSecondaryString(433), 50), TextFormat.fillPlaceholder(getSecondaryString(433), 60), TextFormat.fillPlaceholder(getSecondaryString(433), 70), TextFormat.fillPlaceholder(getSecondaryString(433), 80), getSecondaryString(434)},
                                    {TextFormat.fillPlaceholder(getSecondaryString(435), 10), TextFormat.fillPlaceholder(getSecondaryString(435), 20), TextFormat.fillPlaceholder(getSecondaryString(435), 30), TextFormat.fillPlaceholder(getSecondaryString(435), 40), getSecondaryString(436)},
                                    {TextFormat.fillPlaceholder(getSecondaryString(437), 10), TextFormat.fillPlaceholder(getSecondaryString(437), 20), TextFormat.fillPlaceholder(getSecondaryString(437), 30), TextFormat.fillPlaceholder(getSecondaryString(437), 40), getSecondaryString(438)},
                                    {getSecondaryString(439), getSecondaryString(440)},
                                    {getSecondaryString(441), getSecondaryString(442)},
                                    {getSecondaryString(443), getSecondaryString(444)},
                                    {getSecondaryString(445), getSecondaryString(446)},
                                    {getSecondaryString(447), getSecondaryString(448), getSecondaryString(449)},
                                    {getSecondaryString(450), getSecondaryString(451)}
                            };
                            OptionsMenu.labels = new String[]{getSecondaryString(378), getSecondaryString(379), getSecondaryString(380), getSecondaryString(381), getSecondaryString(382), getSecondaryString(383), getSecondaryString(384), getSecondaryString(385), getSecondaryString(386), getSecondaryString(387), getSecondaryString(388), getSecondaryString(1362), getSecondaryString(1366)};
                            OptionsMenu.values = new String[][]{
                                    {getSecondaryString(237), getSecondaryString(389), getSecondaryString(390), getSecondaryString(391)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(392), getSecondaryString(393), getSecondaryString(394)},
                                    {getSecondaryString(389), getSecondaryString(390), getSecondaryString(391)},
                                    {getSecondaryString(237), getSecondaryString(395), getSecondaryString(394)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(396), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(397), getSecondaryString(398), getSecondaryString(394)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)},
                                    {getSecondaryString(237), getSecondaryString(236)}};
                            OptionsMenu.choicesA = new String[]{"30%", "40%", "50%", "60%", "70%", "80%", getSecondaryString(237)};
                            OptionsMenu.choicesB = new String[]{"10%", "20%", "30%", "40%", getSecondaryString(237)};
                            OptionsMenu.optionValues = new String[][]{
                                    {getSecondaryString(399), getSecondaryString(400), getSecondaryString(401), getSecondaryString(402)},
                                    {getSecondaryString(403), getSecondaryString(404)},
                                    {getSecondaryString(405), getSecondaryString(406), getSecondaryString(407)},
                                    {getSecondaryString(408), getSecondaryString(409), getSecondaryString(410)},
                                    {getSecondaryString(411), getSecondaryString(412), getSecondaryString(413)},
                                    {getSecondaryString(414), getSecondaryString(415)},
                                    {getSecondaryString(399), getSecondaryString(416), getSecondaryString(417)},
                                    {getSecondaryString(418), getSecondaryString(419), getSecondaryString(420), getSecondaryString(421)},
                                    {getSecondaryString(422), getSecondaryString(423)},
                                    {getSecondaryString(424), getSecondaryString(425)},
                                    {getSecondaryString(426), getSecondaryString(427)},
                                    {getSecondaryString(1363), getSecondaryString(1364)},
                                    {getSecondaryString(1367), getSecondaryString(1368)}};
                            MenuRenderer.lastText = getSecondaryString(1294);
                            MenuRenderer.labels = new String[]{MenuRenderer.lastText, getSecondaryString(543), getSecondaryString(544), getSecondaryString(545), getSecondaryString(546), getSecondaryString(547), getSecondaryString(548), getSecondaryString(549), getSecondaryString(1295), getSecondaryString(551)};
                            ItemGrid.slotNames = new String[]{"", getSecondaryString(1124), getSecondaryString(1125), getSecondaryString(1126), getSecondaryString(1127), getSecondaryString(1128), getSecondaryString(1129)};
                            ItemGrid.errorText = TextFormat.fillString(getSecondaryString(1167), MenuRenderer.lastText);
                            ItemGrid.menuLabels = new String[]{getSecondaryString(1170), getSecondaryString(1171), getSecondaryString(694), getSecondaryString(1171)};
                            getSecondaryString(1166);
                            ItemEntry.labels = new String[]{getSecondaryString(577), getSecondaryString(291), getSecondaryString(578), getSecondaryString(579), getSecondaryString(1316), "", getSecondaryString(580), getSecondaryString(581), getSecondaryString(582), getSecondaryString(583), "HP", "MP", getSecondaryString(584), getSecondaryString(585), getSecondaryString(586), getSecondaryString(587), getSecondaryString(588), getSecondaryString(589), getSecondaryString(590)};
                            String[] VALUES2 = {getSecondaryString(1297), getSecondaryString(1298), getSecondaryString(1299), getSecondaryString(1300), getSecondaryString(1301), getSecondaryString(1302), getSecondaryString(1303), getSecondaryString(1304)};
                            Tables.names = new String[]{getSecondaryString(1199), getSecondaryString(1200), getSecondaryString(1201)};
                            Labels.tabNames = new String[]{getSecondaryString(182), getSecondaryString(183), getSecondaryString(184)};
                            Labels.confirmChoices = new String[]{getSecondaryString(285), getSecondaryString(287), getSecondaryString(288)};
                            Labels.tradeChoices = new String[]{getSecondaryString(285), getSecondaryString(257), getSecondaryString(286)};
                            Labels.toggleNames = new String[]{getSecondaryString(662), getSecondaryString(663)};
                            Labels.switchNames = new String[]{getSecondaryString(660), getSecondaryString(661)};
                            Labels.requestChoices = new String[]{getSecondaryString(257), getSecondaryString(258), getSecondaryString(259)};
                            Labels.entryPairs = new String[][]{{getSecondaryString(250), ""}, {getSecondaryString(251), ""}, {getSecondaryString(252), ""}, {getSecondaryString(253), ""}, {getSecondaryString(254), ""}, {getSecondaryString(255), ""}};
                            String[] VALUES3 = {getSecondaryString(236), getSecondaryString(237)};
                            NameTable.mapNames = new String[]{"TAO_YUAN_XIAN_JING", getSecondaryString(737), getSecondaryString(738), "", getSecondaryString(743), getSecondaryString(742), getSecondaryString(744), getSecondaryString(747), getSecondaryString(746), getSecondaryString(745), getSecondaryString(748), getSecondaryString(749), getSecondaryString(753), "YI_GUO_TING", "", "", "WAN_HE_JI_SHI", "LIAN_YU_ZHI_DI", "YI_YU_XUAN_GUAN", getSecondaryString(750), getSecondaryString(751), getSecondaryString(752), getSecondaryString(755), getSecondaryString(756), getSecondaryString(757), getSecondaryString(754), getSecondaryString(759), getSecondaryString(758), getSecondaryString(1386), "GUI_SHI", getSecondaryString(760), getSecondaryString(762), getSecondaryString(761), getSecondaryString(763), getSecondaryString(764), getSecondaryString(773), getSecondaryString(772), getSecondaryString(765), getSecondaryString(766), getSecondaryString(767), getSecondaryString(768), getSecondaryString(771), getSecondaryString(770), getSecondaryString(769), getSecondaryString(774), getSecondaryString(775), getSecondaryString(776), getSecondaryString(777), getSecondaryString(778), getSecondaryString(779)};
                            NameTable.worldName = getSecondaryString(733);
                            LoginScreen.netServers = new String[]{getSecondaryString(723), "WAP"};
                            Labels.effectNames = new String[]{getSecondaryString(639), getSecondaryString(640), getSecondaryString(641), getSecondaryString(642), getSecondaryString(643), getSecondaryString(644), getSecondaryString(644), getSecondaryString(645), getSecondaryString(646), getSecondaryString(647), getSecondaryString(1351), "", getSecondaryString(1354), getSecondaryString(1356), getSecondaryString(1357), getSecondaryString(1355), getSecondaryString(1360), getSecondaryString(1359), getSecondaryString(1359), getSecondaryString(1358), getSecondaryString(640), getSecondaryString(1361), "", ""};
                            Labels.qualityNames = new String[]{getSecondaryString(1348), getSecondaryString(1348), getSecondaryString(1349), getSecondaryString(1349), getSecondaryString(1350)};
                            Labels.gradeNames = new String[]{getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.gradeNames = new String[]{getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.paddedGradeNames = new String[]{"    ", getSecondaryString(648), getSecondaryString(649), getSecondaryString(650), getSecondaryString(651), getSecondaryString(652)};
                            Labels.typeNames = new String[]{getSecondaryString(635), getSecondaryString(636), getSecondaryString(637), getSecondaryString(638), getSecondaryString(1365)};
                            Labels.statNames = new String[]{getSecondaryString(580), getSecondaryString(581), getSecondaryString(582), getSecondaryString(583), getSecondaryString(628), getSecondaryString(629), getSecondaryString(630), getSecondaryString(584), getSecondaryString(631), getSecondaryString(586), getSecondaryString(585), getSecondaryString(587), getSecondaryString(632), getSecondaryString(633), getSecondaryString(634)};
                            String[] VALUES4 = {getSecondaryString(277), getSecondaryString(1180), getSecondaryString(1181), getSecondaryString(304)};
                            String[] VALUES5 = {getSecondaryString(1182), getSecondaryString(1183), getSecondaryString(1184), getSecondaryString(1185)};
                            frameCounter = 0;
                            break;

                        case 1:
                            initSprites();
                            break;

                        case 2:
                            resetLevel();
                            break;

                        case 3:
                            ImageCache.release(17);
                            TextRenderer.init(smallFont, decoder, 2);
                            SplashImages.topImage = null;
                            SplashImages.bottomImage = null;
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 2:
                    if (phase == 0) {
                        SoundManager.musicEnabled = false;
                        SoundManager.effectsEnabled = false;

                        for (byte i = 0; i < 3; i++) {
                            OptionsMenu.setSetting(i, 7, 0);
                        }

                        SaveStore.syncRecord(true, 3);
                        startScreen();
                    }

                    if (phase == 1) {
                        setPhase(3);
                        enterScreen(phase2);
                        break screens;
                    }

                    if (phase == 2) {
                        canvasGraphics.setClip(0, 0, 640, 360);
                        canvasGraphics.setColor(16777215);
                        canvasGraphics.fillRect(0, 0, 640, 360);
                        drawBackground(GameCanvas.currentGraphics, false);
                    }
                    break screens;
                case 3:
                    if (phase == 0) {
                        SoundManager.play(0);
                        enterScreen(4);
                    }
                    break screens;
                case 4:
                    switch (phase) {
                        case 0:
                            setPhase(5);
                            animTimer = 0;
                            break;

                        case 1:
                            initSprites();
                            break;

                        case 2:
                            drawBackground(GameCanvas.currentGraphics, false);

                            if (ImageCache.get(18) != null) {
                                if (animFrame < ImageCache.get(18).frameCount(0) - 1) {
                                    animFrame++;
                                } else {
                                    animFrame = 0;
                                }
                                ImageCache.get(18).drawFrame(0, animFrame, 9, 13);
                            }
                            break;

                        case 3:
                            ImageCache.release(18);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 5:
                    switch (phase) {
                        case 0:
                            inputLocked = false;
                            flagR = false;
                            player = null;

                            if (screenStack[0] != 3) {
                                SoundManager.play(0);
                            }
                            if (LoginScreen.retryEnabled) {
                                LoginScreen.startAction(16);
                                LoginScreen.retryEnabled = false;
                                isSorted = false;
                            }
                            break;

                        case 1:
                            OptionsMenu.update();
                            break;

                        case 2:
                            OptionsMenu.render(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 9:
                    switch (phase) {
                        case 1:
                            LoginScreen.handleInput();
                            break;

                        case 2:
                            LoginScreen.drawScreen(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 10:
                    switch (phase) {
                        case 0:
                            GameMenu.setMode(4);
                            prepareMenu();
                            GameMenu.requested = false;
                            GameMenu.reset(true);
                            break;

                        case 1:
                            GameMenu.update();
                            break;

                        case 2:
                            GameMenu.paint(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 11:
                    switch (phase) {
                        case 0:
                            releaseLevel();

                            if (activeConfig == null) {
                                activeConfig = new LoadingScreen();
                            }

                            activeConfig.start();
                            break;

                        case 1:
                            activeConfig.tick();
                            break;

                        case 2:
                            activeConfig.render(canvasGraphics);
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 20:
                    switch (phase) {
                        case 0:
                            setPhase(22);
                            break;

                        case 1:
                            initSprites();
                            break;

                        default:
                            break;
                    }
                    break screens;
                case 22:
                    try {
                        switch (phase) {
                            case 0:
                                activeConfig = null;
                                initGame();
                                break;

                            case 1:
                                processFrame();
                                break;

                            case 2:
                                renderState();
                                break;

                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break screens;
                case 23:
                    if (phase == 0 || phase == 1 || phase == 2 || phase == 3) {
                        break screens;
                    }
                    break;
                case 42:
                    break;
                default:
                    break screens;
            }

            // screens handled by the main game instance
            if (phase == 1) {
                GameMain.instance.update();
            } else if (phase == 2) {
                GameMain.instance.render(GameCanvas.currentGraphics);
            }
        }

        if (phase == 2) {

            if (Settings2.state == 1 && Settings2.visible) {
                Settings2.paint(canvasGraphics);
            }

            if (dialogState == 3) {
                handleMenuInput();
            }

            Graphics g = canvasGraphics;

            if (isLevelActive()) {
                MenuRenderer.drawMenu(g, dataSource, new StringBuffer().append("^x").append(menuSubtitle).append("^t").toString(), levelNames, menuSelection, null, 0, 230, true, infoText, true, true, false, false, false, 76, 3);

                if (entryOpen) {
                    ItemGrid.draw(g, 0, 0, -1, true);
                }
            }

            g = canvasGraphics;

            if (isPopupActive()) {
                MenuRenderer.drawPopup(g, authToken, new String[0], 0, 230, false, null, true);
            }

            paintLoadingDots(canvasGraphics);
        }

        if (phase == 2 && canvasGraphics != null &&
                activeConnection != null &&
                activeConnection.connection != null &&
                activeConnection.connection.pendingCount() > 0) {
            canvasGraphics.setClip(0, 0, 640, 360);
            canvasGraphics.setColor(0xffff00);
            canvasGraphics.drawString(getSecondaryString(241), 10, 20, 20);
        }

        if (phase == 2 && canvasGraphics != null) {

            if (isTutorialOn) {
                canvasGraphics.setClip(0, 0, 640, 360);

                int timeNow = (int) detectEmulator();

                // no answer to the last ping within ten seconds
                if (lastTickTime < startTime && timeNow - startTime >= 10000L) {
                    pingValue = 999999;
                }

                canvasGraphics.setColor(65280);
                canvasGraphics.drawString(new StringBuffer().append("ping: ").append(pingValue).toString(), 629, 29, 24);
                int pzCount = 0;
                if (Actor.heroes != null) {
                    pzCount = Actor.heroes.size();
                }
                canvasGraphics.drawString(new StringBuffer().append("PZ: ").append(pzCount).toString(), 10, 29, 20);
            }

            if (isHintShown) {
                canvasGraphics.setClip(0, 0, 640, 360);
                canvasGraphics.setColor(0);
                canvasGraphics.drawString(new StringBuffer().append("FPS: ").append(GameCanvas.fps).toString(), 10, 50, 20);
                canvasGraphics.setColor(65280);
                canvasGraphics.drawString(new StringBuffer().append("FPS: ").append(GameCanvas.fps).toString(), 9, 49, 20);
            }
        }

    }

}
