import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameScreen2 extends GameCanvas implements Constants {

    // ---- Static fields ----
    public static boolean bannerShown = false;
    public static boolean dialogOpen = false;

    public static boolean confirmPending2 = false;
    public static boolean flagR;

    public static boolean inputLocked;
    public static boolean active2 = true;
    static HeroUnit currentScene = null;
    public static Vector commands = new Vector<>();

    public static boolean busy = false;

    public static long startTime;

    public static long lastTickTime;

    static long frameTime2;

    public static Sprite currentFrame;
    public static AnimationPlayer cancelButton;

    public static AnimationPlayer buttonB;
    public static AnimationPlayer buttonC;
    public static AnimationPlayer barSprite;
    public static PathFinder gameForm;

    public static int clickState;
    public static int callbackId;
    public static byte dialogState;
    public static String[] menuItems;
    public static int[] columnValues;
    public static int[] menuItemIds;
    public static int selectedIndex;

    private static boolean dialogPending;
    static int[] buttonCounts;
    private static int frameCounter2;
    public static boolean[] buttonPressed;
    public static boolean flagAy;
    public static boolean flagAA;
    public static ItemGrid imageA;
    public static ItemGrid currentPlayer;

    public static ItemGrid hudA;

    public static ItemGrid exitButton;
    public static ItemGrid footerPanel;

    public static ItemGrid backButton;

    public static ItemGrid imageH;

    public static int cursorX;
    public static int cursorY;

    private static boolean flagV;

    public static int comboCount;

    public static String mapName;
    public static ItemGrid pageNode;
    public static ItemGrid downButton;

    public static ItemGrid activePanel;
    public static ItemGrid altPanel;
    public static ItemGrid activePanel2;
    public static int countU;
    public static int countV;
    private static int[] slotWidths;
    private static int healthBarWidth;
    private static int manaBarWidth;
    private static int barWidth;
    private static int goldBarWidth;
    private static int avatarWidth;

    private static int avatarHeight;

    private static int[] activeIds;

    public static long[] timestamps;

    private static int[] keyCodes;

    public static Vector history;

    private static int[][] gridValues;

    private static int gridWidth;

    public static final int[] flagBits;

    public static int activeFlags;

    public static PacketDecoder activeConnection;

    private static NameTable activeProfile;

    public static int pendingDialog;
    public static Vector actionQueue;
    static int selectedItem;
    static int columnWidth;

    static int bufferOffset;
    static int bufferLimit;

    static boolean flagBY;
    static int cameraX;
    static int cameraY;

    static Vector lineList;

    static HeroUnit player;
    static Actor currentItem;

    static int cursorIndex;
    private static int timeoutMs;

    public static long inputTime;

    public static boolean eventActive;
    public static int eventStep;
    public static boolean flagDm;

    public static AnimationPlayer effectSprite;

    public static boolean canStart;
    public static boolean closePending;

    public static boolean canClose;

    static int pointerX;
    static int pointerY;
    static int cursorX3;
    static int cursorY2;

    private static boolean actionDone;

    static boolean canSkip;

    private static int hoverIndex2;

    private static int idleCounter;

    private static boolean cursorOverIcon;

    private static int[] optionIds;
    private static int animationRow;
    private static int animationCol;
    private static int[] animationTiming;

    private static boolean eventIconsFlag;
    private static String[] animationNames;
    private static void updateFrame(boolean pressed) {
        if(canClose && flagDm) {
            if(closePending) {
                closePending = false;
                if(selectedIndex == -1) {
                    effectSprite.play(7, true);
                }
            }
        }

        if(pressed) {
            int previousFlags = activeFlags;
            int touchFlags = 0;
            idleCounter++;
            cursorOverIcon = true;
            int settingFlags;
            if(OptionsMenu.getSetting(9) == 1 && (settingFlags = getTouchFlags(cursorX3, cursorY2)) != -1) {
                touchFlags = settingFlags;
                cursorOverIcon = false;
            }

            if(pointerX != -1 && pointerY != -1) {
                if(hitTestCursorRect(601, 320, 36, 39)) {
                    touchFlags = flagBits[9];
                    cursorOverIcon = false;
                } else if(hitTestCursorRect(510, 268, 90, 90)) {
                    touchFlags = 65536;
                    cursorOverIcon = false;
                } else if(hitTestCursorRect(550, 232, 50, 36)) {
                    touchFlags = 1;
                    cursorOverIcon = false;
                } else {
                    gridWidth = -1;
                    boolean gridHit = false;
                    if(OptionsMenu.getSetting(2) == 2 && gridValues != null) {
                        for(int index = 0; index < gridValues.length; ++index) {
                            if(hitTestCursor(gridValues[index])) {
                                gridWidth = index;
                                gridHit = true;
                                break;
                            }
                        }
                    }

                    if(gridHit) {
                        touchFlags = 1048576;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(473, 310, 36, 50)) {
                        touchFlags = 1024;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(70, 0, 85, 70) && OptionsMenu.getSetting(2) != 0) {
                        touchFlags = 2048;
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(0, 0, 70, 80) && OptionsMenu.getSetting(2) != 0) {
                        openScreen(0, true);
                        cursorOverIcon = false;
                    } else if(hitTestCursorRect(522, 0, 78, 78) && OptionsMenu.getSetting(1) == 1) {
                        showLoadingError();
                        cursorOverIcon = false;
                    } else {
                        if(hitTestCursor(new int[4])) {
                            idleCounter = 0;
                            actionDone = true;
                        }

                        int[][] columnRects = buildColumnLeft(8, 600, 0, 39, 39, 1);

                        for(int index = 0; index < 8; ++index) {
                            int[] rect;
                            if(hitTestRectAt((rect = columnRects[index])[0], rect[1], rect[2], rect[3])) {
                                touchFlags = flagBits[index + 1];
                                cursorOverIcon = false;
                                break;
                            }
                        }
                    }
                }
            }

            activeFlags = previousFlags | touchFlags;
        }

        if(!canContinue()) {
            pressed = false;
        }

        ++frameCounter2;
        if(pressed && canAct(131072) || pressed && isLeftSlotHit()) {
            if(player.state != 5) {
                showStartMenu();
            }

        } else {
            if(QuestEntry.visibleMenu != null && QuestEntry.visibleMenu.size() > 0) {
                MenuItem menuItem;
                for(int index = 0; index < QuestEntry.visibleMenu.size(); ++index) {
                    if(pressed && hitTestCursorRect(515, 115, 80, 33 * (index + 1)) && index < QuestEntry.visibleMenu.size() && (menuItem = (MenuItem)QuestEntry.visibleMenu.elementAt(index)) != null) {
                        MenuScreen.useItem(menuItem);
                        return;
                    }
                }
            }

            if(pressed && (canAct(262144) || pressed && isRightSlotHit())) {
                if(MessageBoard.pendingSixFlag) {
                    MessageBoard.savedTabIndex = 6;
                } else {
                    if(history.size() > 0) {
                        String tag = (String)history.elementAt(history.size() - 1);
                        history.removeElementAt(history.size() - 1);
                        activeConnection.sendTag(tag);
                        return;
                    }

                    if(GameMenu2.hasFlagged) {
                        activeConnection.sendClose();
                        showPopup(0);
                        return;
                    }

                    if(MessageBoard.pendingFiveFlag) {
                        MessageBoard.savedTabIndex = 5;
                    }
                }

                MessageBoard.open();
                return;
            }

            if(pressed && canAct(1024)) {
                animationNames = new String[(animationTiming = optionIds).length];

                for(int index = 0; index < animationTiming.length; ++index) {
                    if(index != animationTiming.length - 1) {
                        animationNames[index] = (new StringBuffer()).append("").append(index + 1).append(".").append(getStringEntry(1, animationTiming[index])).toString();
                    } else {
                        animationNames[index] = getStringEntry(1, animationTiming[index]);
                    }
                }

                animationCol = 0;
                animationRow = 18;
                eventIconsFlag = false;
                pushState(10);
                return;
            }

            if(pressed && canAct(1048576) && gridWidth >= 0) {
                HeroUnit unit;
                if((unit = (HeroUnit)actionQueue.elementAt(gridWidth)) != null) {
                    currentItem = unit;
                    showDialog(1);
                }

                return;
            }

            if(pressed && canAct(512)) {
                clickState = 3;
                if(EquipMenu.pageFlag == 0) {
                    EquipMenu.pageFlag = 1;
                } else {
                    EquipMenu.pageFlag = 0;
                }

                initFlagMasks();
            }

            if(pressed && canAct(2048)) {
                showNoTargetHint();
            }

            if(frameCounter2 == 3) {
                dialogPending = true;
            }

            if(player.isDisabled()) {
                pressed = false;
            }

            updateUnits(pressed);
            clampCamera();
            if(player.stats[4] != 0 && player.stats[5] != 0 && HeroUnit.nextEventTime != 0L) {
                healthBarWidth = HeroUnit.maxItemCap * 76 / player.stats[4];
                manaBarWidth = HeroUnit.maxItemRange * 76 / player.stats[5];
                goldBarWidth = (int)(HeroUnit.lastEventTime * 590 / HeroUnit.nextEventTime);
                if(healthBarWidth > 76) {
                    healthBarWidth = 76;
                }

                if(manaBarWidth > 76) {
                    manaBarWidth = 76;
                }

                if(goldBarWidth > 590) {
                    goldBarWidth = 590;
                }
            }

            if(HeroUnit.tickCountC != 0) {
                barWidth = HeroUnit.tickCountB * 66 / HeroUnit.tickCountC;
                if(barWidth > 66) {
                    barWidth = 66;
                }
            } else {
                barWidth = 0;
            }

            if(HeroUnit.chosenTarget != null) {
                if(HeroUnit.chosenTarget.isFriendly()) {
                    HeroUnit friendlyTarget = (HeroUnit)HeroUnit.chosenTarget;
                    avatarWidth = friendlyTarget.count * 56 / 100;
                    avatarHeight = friendlyTarget.secondCount * 53 / 100;
                } else if(HeroUnit.chosenTarget.isEnemy()) {
                    Actor2 enemyTarget = (Actor2)HeroUnit.chosenTarget;
                    avatarWidth = enemyTarget.count * 56 / 100;
                    avatarHeight = enemyTarget.secondCount * 53 / 100;
                } else {
                    avatarWidth = 56;
                    avatarHeight = 53;
                }
            }

            activeProfile.update();
        }
    }

    public static void showNoTargetHint() {
        if(player.level >= 7) {
            if(HeroUnit.chosenTarget != null && Actor.isHostile(HeroUnit.chosenTarget)) {
                Unit slot;
                if((slot = currentPlayer.getSlot(9)) != null && slot.id > 0) {
                    if(HeroUnit.tickCountB >= HeroUnit.tickCountC) {
                        int targetId = 0;
                        if(HeroUnit.chosenTarget != null && Actor.isHostile(HeroUnit.chosenTarget)) {
                            targetId = HeroUnit.chosenTarget.id;
                        }

                        activeConnection.sendSellSlot(targetId);
                        player.setAction(42 + player.kind);
                        GameCanvas.vibrate(5);
                    } else {
                        showToast(getStringEntry(1, 205));
                    }
                } else {
                    showToast(getStringEntry(1, 206));
                }
            } else {
                showToast(getStringEntry(1, 204));
            }
        } else {
            String message;
            showToast(message = getStringEntry(4, 7));
        }
    }

    public static void handleTargetState() {
        if(currentItem != null) {
            if(!((BattleCanvas)currentItem).isSpecialMode()) {
                resetStrings();
                showPopup(3);
                activeConnection.sendCount(currentItem.id);
                selectedItem = 0;
            } else if(!((BattleCanvas)currentItem).active) {
                if(((BattleCanvas)currentItem).lastState > HeroUnit.tickCountD) {
                    showToast((new StringBuffer()).append(getStringEntry(1, 210)).append(((BattleCanvas)currentItem).lastState).toString());
                } else if(player.state != 8) {
                    player.startCasting(((BattleCanvas)currentItem).cursor);
                    player.endSpecial(true);
                }
            }

            canStart = false;
        }

    }

    public static void resetGame() {
        ListScreen.clear();
        Settings2.reset();
        if(activePanel != null) {
            activePanel.release();
        }

        if(altPanel != null) {
            altPanel.release();
        }

        activePanel = null;
        altPanel = null;
        activePanel2 = null;
        if(imageA != null) {
            imageA.clearSelection();
            imageA.indexMap = null;
        }

        resetStrings();
        if(pendingDialog != -1) {
            pushState(pendingDialog);
            clickState = 3;
            return;
        }

        pushState(30);
        frameCounter2 = 0;
        flagBY = true;
        if(eventActive) {
            eventStep = 0;
        }

        clickState = 3;
    }

    public static void sendCommand(int first, int second, int third, byte targetType) {
        int targetId = 0;
        if(targetType == 0) {
            targetId = MenuScreen.pendingId;
        } else if(targetType == 1 && currentItem != null) {
            targetId = currentItem.id;
        }

        activeConnection.sendFiveValues(targetId, first, second, third, targetType);
        dialogPending = true;
        selectedItem = 0;
    }

    private static void handleMenuInput() {
        if(!canContinue()) {
            return;
        }

        int itemCount = menuItems.length;
        int[] scroll;
        selectedItem = (scroll = MenuRenderer.computeScroll(hoverIndex2, itemCount, 0, selectedItem, columnWidth))[0];
        columnWidth = scroll[1];
        if(getTouchFlags(pointerX, pointerY) != -1) {
            activeFlags = getTouchFlags(pointerX, pointerY);
        }

        if(canAct(262144)) {
            if(dialogState != 3) {
                processPendingScreen();
            }

            dialogState = -1;
        }

        if(canAct(196608)) {
            if(selectedItem > itemCount) {
                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            }

            if(columnValues[selectedItem] == 3009) {
                if(callbackId != 0) {
                    int menuItemId = menuItemIds[selectedItem];
                    activeConnection.sendScriptResult(callbackId, menuItemId);
                    (new StringBuffer()).append("send script dialog callback id").append(callbackId).append(" menuItemId=").append(menuItemId).toString();
                    callbackId = 0;
                }

                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            } else {
                if(dialogState != 3) {
                    processPendingScreen();
                }

                dialogState = -1;
            }
        }

        boolean released = false;
        handleInput(released);
        canSkip = false;
    }

    public static void dispatchMessage(int target, int first, int second, String tag) {
        switch(target) {
        case 0:
            if(imageA != null) {
                imageA.setGoodsTag(first, second, tag);
            }
            break;
        case 1:
            if(currentPlayer != null) {
                currentPlayer.setGoodsTag(first, second, tag);
            }
        }

    }

    public static void notifyPanels(int goodsId, String name) {
        if(imageA != null) {
            imageA.setGoodsName(goodsId, name);
        }

        if(currentPlayer != null) {
            currentPlayer.setGoodsName(goodsId, name);
        }

        if(footerPanel != null) {
            footerPanel.setGoodsName(goodsId, name);
        }

        if(backButton != null) {
            backButton.setGoodsName(goodsId, name);
        }

        if(imageH != null) {
            imageH.setGoodsName(goodsId, name);
        }

        if(hudA != null) {
            hudA.setGoodsName(goodsId, name);
        }

        ItemGrid pendingGrid;
        if(ItemGrid.pendingList != null && ItemGrid.pendingList.size() > ItemGrid.tabIndex && (pendingGrid = (ItemGrid)ItemGrid.pendingList.elementAt(ItemGrid.tabIndex)) != null) {
            pendingGrid.setGoodsName(goodsId, name);
        }

    }

    public static void setScrollOffset(int x, int y) {
        cursorX = x;
        cursorY = y;
    }

    public static void openScreen(int mode, boolean withOwner) {
        flagV = false;
        ItemGrid.hasPrice = false;
        comboCount = mode;
        if(imageA.slotMap != null) {
            imageA.items = imageA.slotMap;
            imageA.slotMap = null;
        }

        replaceState(47);
        countU = 0;
        ItemGrid.selectedItem = -1;
        if(imageA != null) {
            imageA.setLayout(5, 8, 294, 127);
            imageA.hasFrame = true;
            imageA.clearSelection();
            imageA.indexMap = null;
        }

        switch(mode) {
        case 0:
            activePanel = currentPlayer;
            ItemGrid mainGrid = imageA;
            altPanel = mainGrid;
            activePanel2 = mainGrid;
            activePanel2.activate();
            mapName = getStringEntry(1, 691);
            ItemGrid.owner = player;
            removeActiveId(4);
            break;
        case 1:
            if(withOwner) {
                mapName = getStringEntry(1, 692);
                activePanel = currentPlayer;
                altPanel = null;
                ItemGrid.setOwner(player);
            } else {
                flagV = true;
            }

            if((activePanel2 = activePanel) != null) {
                activePanel2.activate();
            }
            break;
        case 2:
            (altPanel = imageA).setLayout(2, 14, 120, 205);
            activePanel2 = null;
            break;
        case 3:
            imageA.setLayout(5, 7, 310, 127);
            imageA.showRemaining = true;
            imageA.rebuild();
            activePanel = imageH;
            ItemGrid shopGrid = imageA;
            altPanel = shopGrid;
            activePanel2 = shopGrid;
            activePanel2.activate();
            if(ItemGrid.lastSelected != null) {
                ItemGrid.buyGoods(ItemGrid.lastSelected, -1, -1);
                ItemGrid.lastSelected = null;
            }
            break;
        case 4:
            activePanel = currentPlayer;
            ItemGrid ownGrid = imageA;
            altPanel = ownGrid;
            activePanel2 = ownGrid;
            activePanel2.activate();
            mapName = getStringEntry(1, 693);
            ItemGrid.owner = player;
            break;
        case 5:
            ItemGrid.resetTrade(true);
            imageA.showRemaining = true;
            ItemGrid.menuIndex = 0;
            ItemGrid.cancelled = false;
            mapName = getStringEntry(1, 694);
            ItemGrid tradeGrid = imageA;
            altPanel = tradeGrid;
            activePanel2 = tradeGrid;
            activePanel2.activate();
            (pageNode = new ItemGrid(0, 6, 5)).setLayout(1, 6, 104, 226);
            (downButton = new ItemGrid(0, 6, 6)).setLayout(1, 6, 104, 100);
            ItemGrid.owner = player;
            break;
        case 6:
            ItemGrid.cancelled = false;
            mapName = getStringEntry(1, 695);
            (altPanel = imageA).setLayout(3, 14, 108, 200);
            (activePanel2 = altPanel).activate();
            (activePanel = footerPanel).setLayout(2, 15, 102, 60);
            ItemGrid.owner = player;
            break;
        case 7:
            (ItemGrid.panel = new ItemEntry()).init(ItemEntry.count, ItemEntry.padding);
            activePanel = hudA;
            altPanel = null;
            (activePanel2 = activePanel).activate();
            mapName = getStringEntry(1, 696);
            ItemGrid.owner = player;
            break;
        case 8:
            if(hudA == null) {
                int slotCount = imageA.slotCount;
                exitButton = new ItemGrid(0, slotCount, 2);
            }

            (ItemGrid.panel = new ItemEntry()).init(ItemEntry.count, ItemEntry.padding);
            activePanel = hudA;
            ItemGrid exitGrid = exitButton;
            altPanel = exitGrid;
            activePanel2 = exitGrid;
            activePanel2.hasFrame = true;
            activePanel2.activate();
            mapName = getStringEntry(1, 566);
            ItemGrid.owner = player;
            break;
        case 9:
            mapName = getStringEntry(1, 502);
            activePanel = null;
            (altPanel = imageA).setLayout(6, 14, 115, 94);
            (activePanel2 = altPanel).activate();
            ItemGrid.owner = player;
            break;
        case 10:
            imageA.setLayout(5, 7, 310, 120);
            imageA.showRemaining = true;
            imageA.rebuild();
            activePanel = imageH;
            ItemGrid listGrid = imageA;
            altPanel = listGrid;
            activePanel2 = listGrid;
            activePanel2.activate();
            if(ItemGrid.lastSelected != null) {
                ItemGrid.buyGoods(ItemGrid.lastSelected, -1, -1);
                ItemGrid.lastSelected = null;
            }
        }

    }

    private static void clampCamera() {
        if(player != null) {
            if(cameraX >= 0 && cameraX <= bufferOffset - 426) {
                cameraX = player.posX - 213;
            }

            if(cameraY >= 0 && cameraY <= bufferLimit - 240) {
                cameraY = player.posY - 120;
            }

            if(cameraX <= 0) {
                cameraX = 0;
            } else if(cameraX >= bufferOffset - 426) {
                cameraX = bufferOffset - 426;
            }

            if(cameraY <= 0) {
                cameraY = 0;
            } else if(cameraY >= bufferLimit - 240) {
                cameraY = bufferLimit - 240;
            }

        }
    }

    private static void drawTimer(Graphics graphics) {
        int index = 0;
        if(hasFlag(64)) {
            int secondsLeft;
            if((secondsLeft = (int)(5L - (frameTime2 - inputTime) / 1000L)) > 0) {
                MenuRenderer.drawTypewriterText(graphics, (new StringBuffer()).append("").append(secondsLeft).toString(), 320, 180, 4, 3, true);
            }

        } else if(frameTime2 - inputTime < timeoutMs || !hasFlag(64)) {
            String[] lines = new String[slotWidths.length];
            if(hasFlag(64)) {
                lines[0] = (new StringBuffer()).append(getStringEntry(0, slotWidths[0])).append("(").append(5).append(")").toString();
            } else {
                lines[0] = getStringEntry(0, slotWidths[0]);
            }

            for(index = 1; index < slotWidths.length; ++index) {
                lines[index] = getStringEntry(0, slotWidths[index]);
            }

            MenuRenderer.drawOptionList(graphics, lines, 180, cursorIndex, true, true);
            MenuRenderer.drawSoftKeys(graphics, 2, -1);
        }
    }
    private static void handleSelection() {
        int count = buttonCounts.length;
        setFocusRow(count, 0);
        moveSelection(count);
        if(canAct(196608)) {
            if(cursorIndex == 0) {
                for(int index = 0; index < 4; ++index) {
                    buttonPressed[index] = false;
                }

                flagAy = false;
                flagAA = false;
                cursorIndex = 0;
                activeConnection.sendFlagged(player.id, true);
                showPopup(0);
            } else if(cursorIndex == 1) {
                pushState(30);
                cursorIndex = 0;
            }
        } else if(canAct(262144)) {
            pushState(30);
        } else if(isCancelTapped()) {
            pushState(30);
            cursorIndex = 0;
        }

    }

    public static void addActiveId(int id) {
        int index;
        for(index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == id) {
                return;
            }
        }

        for(index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == -1) {
                activeIds[index] = id;
                return;
            }
        }

    }

    public static void removeActiveId(int id) {
        for(int index = 0; index < activeIds.length; ++index) {
            if(activeIds[index] == id) {
                activeIds[index] = -1;

                // the compaction starts at the first slot whose value equals the cleared index
                int start = -1;
                if(index >= 0) {
                    for(int probe = 0; probe < activeIds.length; ++probe) {
                        if(activeIds[probe] == index) {
                            start = probe;
                            break;
                        }
                    }
                }

                for(int slot = start; slot < activeIds.length; ++slot) {
                    if(slot >= 0 && slot < activeIds.length - 1 && activeIds[slot] == -1 && activeIds[slot + 1] != -1) {
                        activeIds[slot] = activeIds[slot + 1];
                        activeIds[slot + 1] = -1;
                    }
                }
            }
        }

    }

    private static void expireOldEntries() {
        for(int index = 0; index < 4; ++index) {
            if(frameTime2 - timestamps[index] > 600000L) {
                removeActiveId(keyCodes[index]);
            }
        }

    }

    public static void applyBonus(int type) {
        if(type == 0) {
            int firstCount = imageA.countMatching(512);
            int secondCount = imageA.countMatching(1024);
            if(firstCount > 3 && secondCount > 3) {
                removeActiveId(2);
            }
        }

    }

    public static void applyPenalty(int type) {
        if(type == 0) {
            int firstCount = imageA.countMatching(512);
            int secondCount = imageA.countMatching(1024);
            if(firstCount <= 3 || secondCount <= 3) {
                addActiveId(2);
                PopBox.show(95, 56, 180, 1, 5000, getStringEntry(0, 378));
            }
        }

    }

    public static void clearActiveIds() {
        for(int index = 0; index < activeIds.length; ++index) {
            activeIds[index] = -1;
        }

    }

}
