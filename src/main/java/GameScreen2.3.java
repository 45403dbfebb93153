import java.util.Vector;

public final class GameScreen2 extends ScreenBase implements Constants {
    public static boolean bannerShown = false;
    public static boolean dialogOpen = false;
    public static boolean confirmPending2 = false;
    public static boolean flagR;
    public static boolean inputLocked;
    public static boolean flagU;
    public static boolean active2 = true;
    static HeroUnit currentScene = null;
    public static byte[] saveData;
    public static boolean busy = false;
    public static long startTime;
    public static long lastTickTime;
    static long frameTime2;
    public static SpriteFrame currentFrame;
    public static AnimationPlayer buttonSprite;
    public static AnimationPlayer buttonB;
    public static AnimationPlayer buttonC;
    public static AnimationPlayer cancelButton2;
    public static AnimationPlayer arrowSprite;
    public static AnimationPlayer barSprite;
    static int listOffset;
    static String pendingText;
    static int activeMenuId;
    public static PathFinder gameForm;
    public static int redrawState;
    public static int lastKey;
    public static int callbackId;
    public static String[] menuItems;
    public static int[] columnValues;
    public static int[] menuItemIds;
    public static int selectedIndex;
    private static boolean dialogPending;
    private static int[] stateStack;
    private static byte stateIndex;
    static int bitIndexA;
    static int[] buttonCounts;
    public static ItemGrid currentPlayer;
    public static ItemGrid hudA;
    public static ItemGrid footerPanel;
    public static ItemGrid imageH;
    public static int cursorX;
    public static int cursorY;
    public static int comboCount;
    public static ItemGrid activePanel;
    public static ItemGrid altPanel;
    public static ItemGrid activePanel2;
    public static int countU;
    public static int[] cursorPath;
    private static int[] slotWidths;
    static String defaultLabel;
    public static boolean hasFocus;
    public static long[] timestamps;
    public static Vector history;
    private static int[] dialogRect;
    public static int activeFlags;
    public static PacketDecoder activeConnection;
    public static NameTable defaultProfile;
    public static int pendingDialog;
    static int pageCount;
    static int pageSelector;
    static String[] pageLabels;
    static int selectedItem;
    static int columnWidth;
    static int pageSize;
    static int cancelId;
    static int lastOption;
    static boolean isScrolling;
    static boolean flagBY;
    static Vector lineList;
    static HeroUnit player;
    static Actor currentItem;
    static int cornerCount;
    private static int lastId;
    static int cursorIndex;
    public static boolean isSoundEnabled;
    public static boolean exiting;
    public static long pauseTime;
    public static int menuState;
    private static short cursorIndex2;
    public static int itemCount;
    public static int[] gridCells;
    public static boolean flagE;
    private static boolean isPausedByUser;
    private static int listOffset2;
    private static long deadlineTime;
    public static int phase;
    static ActorDef currentMessage;
    public static long inputTime;
    public static byte expectedState;
    public static boolean flagDm;
    public static boolean canStart;
    public static boolean canClose;
    static int pointerX;
    static int pointerY;
    static boolean canSkip;
    private static int animationCol;
    private static int[] animationTiming;
    public static boolean hasHint;
    private static int lineCount;
    private static int sceneA;
    private static int paddingLeft;
    private static int paddingTop;
    private static int paddingRight;
    private static int dialogKind;
    private static int frameIndex;
    private static int frameCount2;
    public static int entryColor;
    public static int entryStyle;
    public static int entryAlign;
    public static int[] entryValues;
    public static String[] choiceLabels;
    public static boolean changed;
    private static boolean initialized;
    private static OptionRow[] itemArray;
    private static byte[] itemData;
    private static byte focusedRow;
    private static int actionIndex;

    private static void processFrame() {
        if (player != null) {
            player.tickDuel();
        }
        if (isSoundEnabled && exiting && frameTime2 - pauseTime >= 3000L) {
            resetState();
            activeConnection.writeAck();
        }
        if (ItemGrid.message != null) {
            ItemGrid.updateMessage();
            return;
        }
        if (initialized) {
            if (initialized) {
                int length = itemArray.length;
                for (int index = 0; index < length; index++) {
                    OptionRow choice = itemArray[index];
                    if (pointerX > 230 && pointerX < 410 && pointerY > choice.extra && pointerY < choice.extra + 28) {
                        switch (itemArray[index].kind) {
                            case 1:
                                if (focusedRow == index) {
                                    if (pointerX >= 320) {
                                        activeFlags = 8256;
                                    } else {
                                        activeFlags = 4112;
                                    }
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            case 2:
                                if (focusedRow == index) {
                                    activeFlags = 196608;
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            case 3:
                                if (focusedRow == index) {
                                    activeFlags = 262144;
                                } else {
                                    focusedRow = (byte) index;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                int length1 = itemArray.length;
                boolean up = canAct(16384);
                boolean down = canAct(32768);
                boolean left = canAct(4112);
                boolean right = canAct(8256);
                boolean fire = canAct(262144);
                boolean select = canAct(196608);
                // rows of kind 0 are skipped while moving the focus up or down
                moveFocus:
                {
                    if (up) {
                        if (--focusedRow < 0) {
                            focusedRow = (byte) (length1 - 1);
                        }
                        do {
                            if (!itemArray[focusedRow].matchesKind((byte) 0)) {
                                break moveFocus;
                            }
                        } while (--focusedRow >= 0);
                        focusedRow = (byte) (length1 - 1);
                    } else if (down) {
                        if (++focusedRow > length1 - 1) {
                            focusedRow = 0;
                        }
                        do {
                            if (!itemArray[focusedRow].matchesKind((byte) 0)) {
                                break moveFocus;
                            }
                        } while (++focusedRow <= length1 - 1);
                        focusedRow = 0;
                    } else if (left) {
                        if (itemArray[focusedRow].matchesKind((byte) 1) && --itemArray[focusedRow].weight < 0) {
                            itemArray[focusedRow].weight = (byte) (itemArray[focusedRow].options.length - 1);
                        }
                    } else if (right && itemArray[focusedRow].matchesKind((byte) 1) && ++itemArray[focusedRow].weight >= itemArray[focusedRow].options.length) {
                        itemArray[focusedRow].weight = 0;
                    }
                }
                if (select) {
                    if (itemArray[focusedRow].matchesKind((byte) 2)) {
                        switch (actionIndex) {
                            case 0: {
                                int k = 0;
                                int length2 = itemArray.length;
                                for (int i2 = 0; i2 < length2; i2++) {
                                    if (itemArray[i2].matchesKind((byte) 1)) {
                                        itemData[k++] = itemArray[i2].weight;
                                    }
                                }
                                SlotItem ln = imageH.getSlot(0);
                                activeConnection.writeMoveEntityTo(ItemGrid.itemMode, ln.id, ln.getTargetId(), (short) ln.getTargetSlot(), false, true, itemData[1], itemData[2], itemData[0]);
                                int slotCount = imageH.slotCount;
                                for (int i2 = 1; i2 < slotCount; i2++) {
                                    SlotItem ln1;
                                    if ((ln1 = imageH.getSlot(i2)) != null) {
                                        ItemGrid.decreaseGoods(imageH.getSlot(i2));
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        initialized = false;
                        return;
                    }
                    if (itemArray[focusedRow].matchesKind((byte) 3)) {
                        initialized = false;
                        return;
                    }
                } else if (fire) {
                    initialized = false;
                }
            }
            return;
        }
        if (changed) {
            setFocusRow(choiceLabels.length, 0);
            if (canAct(16388)) {
                cursorIndex = cursorIndex - 1 < 0 ? choiceLabels.length - 1 : cursorIndex - 1;
            } else if (canAct(33024)) {
                cursorIndex = cursorIndex + 1 > choiceLabels.length - 1 ? 0 : cursorIndex + 1;
            } else if (canAct(4112) || isFlagPressed(4112)) {
                entryAlign = entryAlign - 1 < entryColor ? entryStyle : entryAlign - 1;
            } else if (canAct(8256) || isFlagPressed(8256)) {
                entryAlign = entryAlign + 1 > entryStyle ? entryColor : entryAlign + 1;
            } else if (canAct(196608)) {
                changed = false;
                int mode;
                if (cursorIndex >= 0 && cursorIndex < entryValues.length && (mode = entryValues[cursorIndex]) != 39) {
                    activeConnection.writeSetMode(mode);
                }
                closeEntryDialog();
            } else if (canAct(262144)) {
                closeEntryDialog();
            }
            clearState();
        }
        stateSwitch:
        switch (stateStack[stateIndex]) {
            case 1:
                if (canContinue()) {
                    if (menuItems != null) {
                        int count;
                        if ((count = menuItems.length) > 3) {
                            count = 3;
                        }
                        int[][] rows = buildColumnAt(count, 385, 224, 430, 30, 0);
                        canSkip = false;
                        int top = 0;
                        if (menuItems.length > 3) {
                            if (selectedItem - 2 < 0) {
                                top = 0;
                            } else if (selectedItem > menuItems.length - 3) {
                                top = menuItems.length - 3;
                            } else {
                                top = selectedItem - 1;
                            }
                        }
                        for (int i2 = 0; i2 < count; i2++) {
                            if (hitTestPointerRect(rows[i2])) {
                                if (selectedItem == i2 + top) {
                                    canSkip = true;
                                    break;
                                } else {
                                    showText(getText(selectedItem = i2 + top), menuItems);
                                    redrawState = 3;
                                    break;
                                }
                            }
                        }
                    }
                    handleSlotTouch();
                    if (!canAct(262144) && !isRightSlotHit()) {
                        if (canAct(196608) || canSkip || isLeftSlotHit()) {
                            if (menuItems == null) {
                                if (peekPreviousState() == 1) {
                                    processPendingScreen();
                                } else {
                                    popState();
                                }
                            } else if (selectedItem == menuItems.length - 1) {
                                if (pendingDialog != -1) {
                                    pushState(pendingDialog);
                                    break;
                                }
                                if (peekPreviousState() == 1) {
                                    processPendingScreen();
                                } else {
                                    popState();
                                }
                            } else {
                                int menuId;
                                if ((menuId = columnValues[selectedItem]) == 3000) {
                                    activeConnection.sendSelectEntryDefault(currentItem.id, 0, true);
                                } else if (menuId == 3013) {
                                    activeConnection.sendSelectEntry(currentItem.id, 0, true, true);
                                } else if (menuId == 3012) {
                                    openMenu(12);
                                } else if (menuId == 3001) {
                                    // this entry has no action
                                } else if (menuId == 3002) {
                                    openScreen(4, true);
                                } else if (menuId == 3004) {
                                    activeConnection.sendStateQuery();
                                    showPopup(3);
                                } else if (menuId == 3005) {
                                    if (player.timer != 0) {
                                        showToast(getStringEntry(1, 211));
                                        processPendingScreen();
                                    } else {
                                        ServicePanel.page = 0;
                                        ServicePanel.open();
                                        pushState(60);
                                    }
                                } else if (menuId == 3009) {
                                    if (callbackId != 0) {
                                        int itemId = menuItemIds[selectedItem];
                                        activeConnection.sendScriptResult(callbackId, itemId);
                                        new StringBuffer().append("Send Scprit CallBack The CallBackId is ").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                        callbackId = 0;
                                    }
                                    processPendingScreen();
                                } else if (menuId == 3010) {
                                    if (currentItem != null && (HeroUnit.maxItemCap < player.stats[4] || HeroUnit.maxItemRange < player.stats[5])) {
                                        activeConnection.writeGiveGold(currentItem.id, 0);
                                    }
                                    processPendingScreen();
                                } else if (menuId == 3011) {
                                    if (currentItem != null) {
                                        activeConnection.writeEquipItem(currentItem.id);
                                    }
                                } else {
                                    processPendingScreen();
                                    resetMenu();
                                    showPopup(0);
                                    activeConnection.writeMenuAction(currentItem.id, menuId);
                                    selectedItem = 0;
                                    selectedIndex = menuId;
                                }
                            }
                        }
                    } else {
                        if (pendingDialog != -1) {
                            pushState(pendingDialog);
                            break;
                        }
                        if (peekPreviousState() == 1) {
                            processPendingScreen();
                        } else {
                            popState();
                        }
                    }
                    handleInput(false);
                    if (menuItems != null) {
                        if (canAct(16388)) {
                            isScrolling = false;
                            if (--selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                            }
                            showText(getText(selectedItem), menuItems);
                        } else if (canAct(33024)) {
                            isScrolling = true;
                            showText(getText(selectedItem = ++selectedItem % menuItems.length), menuItems);
                        }
                    }
                    canSkip = false;
                }
                break;
            case 7:
                if (canStart && flagDm) {
                    resetGame();
                    dialogPending = true;
                }
                break;
            case 9:
                if (canAct(16388)) {
                    if (cursorIndex != 0) {
                        cursorIndex--;
                    } else {
                        cursorIndex = 1;
                    }
                } else if (canAct(33024)) {
                    if (cursorIndex != 1) {
                        cursorIndex++;
                    } else {
                        cursorIndex = 1;
                    }
                } else if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.sendByteValue(bitIndexA, (byte) 1);
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        activeConnection.sendByteValue(bitIndexA, (byte) 0);
                        pushState(30);
                    }
                } else if (canAct(262144)) {
                    activeConnection.sendByteValue(bitIndexA, (byte) 0);
                    pushState(30);
                }
                break;
            case 10:
                if (animationTiming != null) {
                    int length = animationTiming.length;
                    canSkip = false;
                    int hitRow;
                    if ((hitRow = findHitRow(length, 0)) != -1) {
                        if (animationCol == hitRow) {
                            canSkip = true;
                        } else {
                            animationCol = hitRow;
                            redrawState = 3;
                        }
                    }
                    if (getTouchFlags(pointerX, pointerY) != -1) {
                        activeFlags = getTouchFlags(pointerX, pointerY);
                    }
                    if (canAct(196608)) {
                        handleKey(animationTiming[animationCol]);
                        redrawState = 3;
                    } else if (canAct(262144)) {
                        goBack();
                    } else if (canAct(16384)) {
                        if (--animationCol < 0) {
                            animationCol = length - 1;
                        }
                    } else if (canAct(32768)) {
                        if (++animationCol > length - 1) {
                            animationCol = 0;
                        }
                    }
                    int bitIndex = getBitIndex();
                    if (bitIndex != -1 && bitIndex < animationTiming.length) {
                        if (bitIndex == 0) {
                            handleKey(animationTiming[animationTiming.length - 1]);
                        } else {
                            handleKey(animationTiming[bitIndex - 1]);
                        }
                    }
                    canSkip = false;
                }
                break;
            case 17: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    switch (cursorIndex) {
                        case 0:
                            activeConnection.writeCancel();
                        case 1:
                            cursorIndex = 0;
                            break;
                        default:
                            break;
                    }
                    pushState(30);
                } else if (canAct(262144)) {
                    pushState(30);
                }
                canSkip = false;
                break;
            }
            case 20: {
                if (currentMessage == null) {
                    resetRenderState();
                }
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(262144)) {
                    resetRenderState();
                    break;
                } else if (canAct(196640) || hitTestCursorRect(510, 268, 90, 90) || canSkip) {
                    if (cursorIndex == 0) {
                        if (canClose) {
                            processPendingScreen();
                            activeConnection.writeDialogResult(10004);
                        } else {
                            confirmSelection();
                        }
                        break;
                    }
                    resetRenderState();
                }
                break;
            }
            case 23: {
                if (!player.isIdle()) {
                    processPendingScreen();
                    break;
                }
                if (hasFlag(64)) {
                    int secondsLeft;
                    if ((secondsLeft = (int) (5 - (frameTime2 - inputTime) / 1000L)) < 0) {
                        activeConnection.writeDropItem(player.id, 0);
                        if (isSoundEnabled) {
                            resetState();
                        }
                        resetGame();
                        inputTime = frameTime2;
                    }
                    break;
                }
                int length;
                setFocusRow(length = slotWidths.length, 0);
                moveSelection(length);
                if (canAct(196640)) {
                    switch (cursorIndex) {
                        case 0:
                            activeConnection.writeDropItem(player.id, 0);
                            if (isSoundEnabled) {
                                resetState();
                            }
                            break;
                        case 1:
                            HeroUnit.clearTarget();
                            activeConnection.writeDropItem(player.id, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 24:
                if (canAct(196608)) {
                    pushState(30);
                }
                break;
            case 25:
                handleSelection();
                break;
            case 26: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        activeConnection.sendFlagged(player.id, false);
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        openMenu(6);
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    pushState(30);
                }
                break;
            }
            case 27:
                if (canAct(196608)) {
                    popState();
                }
                break;
            case 28:
                switch (menuState) {
                    case 0:
                        if (isSoundEnabled) {
                            clearState2();
                            menuState = 5;
                        } else {
                            activeConnection.writeSetSlot(lastId);
                            menuState = 1;
                        }
                        break;
                    case 1:
                        updateGroupList();
                        if (canAct(262144) || isRightSlotHit()) {
                            resetState();
                            processPendingScreen();
                        } else if (canAct(196608) || canSkip || isLeftSlotHit()) {
                            activeConnection.writeSetGroup(gridCells[cursorIndex2]);
                        } else if (canAct(8256)) {
                            UiUtil.scrollOffset = -35;
                            if (cursorIndex2 < itemCount - 1) {
                                cursorIndex2++;
                            } else {
                                cursorIndex2 = 0;
                            }
                            redrawState = 3;
                        } else if (canAct(4112)) {
                            UiUtil.scrollOffset = -35;
                            if (cursorIndex2 > 0) {
                                cursorIndex2--;
                            } else {
                                cursorIndex2 = (short) (itemCount - 1);
                            }
                            redrawState = 3;
                        }
                        break;
                    case 2:
                        updateGroupConfirm();
                        if (flagE) {
                            if (canAct(196608) || canSkip || isLeftSlotHit()) {
                                if (listOffset2 == 0) {
                                    activeConnection.writeCancel();
                                } else {
                                    resetState();
                                    processPendingScreen();
                                }
                            } else if (canAct(262144) || isRightSlotHit()) {
                                resetState();
                                processPendingScreen();
                            }
                        } else if (canAct(196608) || isScreenTouched()) {
                            resetState();
                            processPendingScreen();
                        }
                        if (canAct(16388)) {
                            if (listOffset2 > 0) {
                                listOffset2--;
                            }
                        } else if (canAct(33024) && listOffset2 < 1) {
                            listOffset2++;
                        }
                        break;
                    case 6:
                        clearMessage();
                        if (isPausedByUser) {
                            buttonC.loop = false;
                            buttonC.advance();
                        }
                        if (phase == 2 && (canAct(196608) || frameTime2 - deadlineTime > 5000L)) {
                            resetState();
                            activeConnection.writeAck();
                            clearState2();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                if (canMove() || isScreenTouched()) {
                    processPendingScreen();
                    openMenu(2);
                    redrawState = 3;
                }
                break;
            case 33:
                if (canAct(196608)) {
                    clearMessage();
                    processPendingScreen();
                }
                break;
            case 36: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.writeRespawn();
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        popState();
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            }
            case 37:
                if (canAct(262144) || canAct(196640)) {
                    popState();
                }
                break;
            case 43:
                OptionsPanel.updateOptions();
                break;
            case 44:
                OptionsPanel.updateSlotSelect();
                break;
            case 45: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        activeConnection.writeSyncTime();
                        showPopup(0);
                        resetState();
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        showStartMenu();
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    showStartMenu();
                }
                break;
            }
            case 46: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        cursorIndex = 0;
                        if (Actor.isBlockedAt(player.tileX, player.tileY)) {
                            activeConnection.writeSyncTarget();
                            processPendingScreen();
                            showPopup(0);
                        } else {
                            showToast(getStringEntry(1, 216));
                            processPendingScreen();
                        }
                    } else if (cursorIndex == 1) {
                        cursorIndex = 0;
                        pushState(30);
                    }
                } else if (canAct(262144)) {
                    cursorIndex = 0;
                    pushState(30);
                }
                break;
            }
            case 47: {
                handleSlotTouch();
                if (countU != 0 && countU != 5) {
                    if (countU == 1) {
                        ItemGrid.updateOptions();
                    } else if (countU == 2) {
                        ItemGrid.updateDialogInput();
                    } else if (countU == 3) {
                        ItemGrid.updateAmount();
                    }
                    break;
                }
                if (5 == comboCount) {
                    ItemGrid.updateTrade();
                    break;
                }
                if (3 == comboCount) {
                    SlotItem ln = imageH.getSlot(0);
                    if (canAct(1)) {
                        if (UiUtil.containsAt(ItemGrid.categories, ItemGrid.itemMode, 1)) {
                            activeConnection.writeSetWaypoint(comboCount, ItemGrid.itemMode);
                        } else if (UiUtil.containsAt(ItemGrid.categories, ItemGrid.itemMode, 0)) {
                            if (ln == null && ItemGrid.itemMode != 4) {
                                openDialogMessage(getStringEntry(1, 697), false);
                                break;
                            }
                            if (imageH.countGoods() > 0) {
                                activeConnection.writeSetActive(ItemGrid.itemMode);
                                showPopup(6);
                                barSprite.reset();
                            } else {
                                openDialogMessage(getStringEntry(1, 698), false);
                            }
                        } else {
                            activeConnection.writeSetWaypoint(comboCount, ItemGrid.itemMode);
                        }
                    } else if (canAct(1024) || hitTestCursorRect(310, 280, 155, 35)) {
                        ItemGrid.openDialog(ItemGrid.headerText, 0);
                    } else if (ItemGrid.itemMode == 1 && (canAct(2048) || hitTestCursorRect(331, 330, 101, 30))) {
                        if (ln == null && ItemGrid.itemMode != 4) {
                            openDialogMessage(getStringEntry(1, 699), false);
                            break;
                        }
                        for (int i1 = 1; i1 < imageH.slotCount; i1++) {
                            if (imageH.getSlot(i1) != null) {
                                openDialogMessage(getStringEntry(1, 700), false);
                                break stateSwitch;
                            }
                        }
                        activeConnection.writeMoveCharacter(ItemGrid.itemMode, ln.id, ln.getTargetId(), (short) ln.getTargetSlot());
                    }
                } else if (comboCount == 10) {
                    if (canAct(1)) {
                        int craftId = -1;
                        switch (ItemGrid.itemMode) {
                            case 18:
                                craftId = 426;
                                break;
                            case 19:
                                craftId = 428;
                                break;
                            case 20:
                                craftId = 427;
                                break;
                            case 21:
                                craftId = 429;
                                break;
                            default:
                                break;
                        }
                        if (activePanel2 != null && ItemGrid.selectedGoods != null) {
                            activeConnection.writeStartCraft(craftId, ItemGrid.itemMode, activePanel2.gridKind, comboCount, ItemGrid.selectedGoods.owner, ItemGrid.selectedGoods.id);
                        }
                        countU = 0;
                        redrawState = 3;
                    }
                    if (canAct(1024) || hitTestCursorRect(310, 285, 155, 35)) {
                        ItemGrid.openDialog(ItemGrid.headerText, 0);
                    }
                } else if (comboCount == 0 || comboCount == 1) {
                    if (canAct(1)) {
                        if (++ItemGrid.subMode > 2) {
                            ItemGrid.subMode = 0;
                        }
                        if (activePanel2 == activePanel) {
                            int column = activePanel.cursor % 10;
                            if (ItemGrid.subMode == 2 && column < 9) {
                                column += 2;
                            }
                            activePanel.cursor = column + ItemGrid.subMode * 12;
                            activePanel.refreshTip();
                            if (ItemGrid.subMode == 2) {
                                activePanel.cursor -= 2;
                            }
                        }
                    }
                } else if (canAct(1)) {
                    ItemGrid.openDialogWithFlag(false, null, null, true);
                }
                if (6 == comboCount) {
                    ItemGrid.updateSell();
                    break;
                }
                if (2 == comboCount) {
                    ItemGrid.updateTabs();
                    if (canAct(32768) && activePanel2 == null) {
                        (activePanel2 = activePanel).refreshTip();
                        break;
                    }
                }
                if (canAct(262144) || isRightSlotHit()) {
                    popState();
                    activeConnection.writeClearPending(ItemGrid.itemMode);
                    if (comboCount == 3) {
                        activeConnection.writeFinish();
                    }
                } else {
                    if (altPanel != null && altPanel.handleTap()) {
                        activePanel2 = altPanel;
                        altPanel.refreshTip();
                    }
                    if (activePanel != null && !canSkip && activePanel.handleTap()) {
                        activePanel2 = activePanel;
                        activePanel.refreshTip();
                    }
                    if (activePanel2 != null) {
                        int result = activePanel2.handleInput(true);
                        if (comboCount != 10 && result > 0) {
                            if (altPanel == null || activePanel == null) {
                                if (comboCount == 1) {
                                    ItemGrid.selectedGoods = null;
                                    activePanel2 = null;
                                } else if (comboCount == 7) {
                                    setScrollOffset(-100, -100);
                                    activePanel2 = null;
                                    ItemEntry.visible = false;
                                }
                            } else if (result == 1) {
                                if (activePanel2 == activePanel) {
                                    activePanel2 = null;
                                } else {
                                    (activePanel2 = activePanel).refreshTip();
                                }
                            } else if (result == 2) {
                                if (activePanel2 == activePanel) {
                                    (activePanel2 = altPanel).refreshTip();
                                }
                            } else {
                                (activePanel2 = activePanel2 == activePanel ? altPanel : activePanel).refreshTip();
                            }
                        }
                    } else {
                        if (comboCount == 1) {
                            ItemGrid.updateStats();
                        }
                        if (comboCount == 7 && ItemGrid.updateScroll()) {
                            (activePanel2 = activePanel).refreshTip();
                            ItemEntry.tick = 0;
                            ItemEntry.visible = true;
                        }
                    }
                }
                break;
            }
            case 48:
                ItemEntry.handleInput();
                break;
            case 49:
                ListPanel.update();
                break;
            case 50:
                ListPanel.clearSelection();
                break;
            case 51:
                ListPanel.updateDialog();
                break;
            case 56:
                InfoPanel.update();
                break;
            case 57:
            case 61:
                ActionPanel.update();
                break;
            case 58:
            case 83:
                PathFinder.getPathLength();
                break;
            case 59:
                SettingsPanel.update();
                break;
            case 60:
                ServicePanel.handleInput();
                break;
            case 63:
                BoardPanel.updateMenu();
                break;
            case 64:
            case 79:
                BoardPanel.updateList();
                break;
            case 65:
                BoardPanel.updateSecondary();
                break;
            case 66:
                if (canAct(1024) || hitTestCursorRect(230, 320, 180, 40)) {
                    if (++frameIndex >= frameCount2) {
                        frameIndex = 0;
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            case 67:
                if (canAct(196640) || canAct(262144)) {
                    pushState(30);
                }
                break;
            case 68: {
                int lineCountLocal;
                setFocusRow(lineCountLocal = lineCount, 0);
                moveSelection(lineCountLocal);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196608) || canAct(131072)) {
                    int size;
                    QuestEntry lt;
                    if ((size = QuestEntry.all.size()) > 0 && (lt = (QuestEntry) QuestEntry.all.elementAt(size - 1)) != null) {
                        if (cursorIndex + 1 < lineCount) {
                            if (lt.region == 5 || lt.region == player.team) {
                                MenuEntry lcd;
                                if (lt.rewards.size() == 1) {
                                    lcd = (MenuEntry) lt.rewards.elementAt(0);
                                } else {
                                    lcd = (MenuEntry) lt.rewards.elementAt(cursorIndex + 1);
                                    flagBY = true;
                                }
                                if (lcd != null) {
                                    ActionPanel.useItem(lcd);
                                    cursorIndex = 0;
                                }
                            } else {
                                cursorIndex = 0;
                                pushState(30);
                                showToast(getStringEntry(1, 687));
                            }
                        } else if (!hasHint) {
                            cursorIndex = 0;
                            pushState(30);
                        } else {
                            cursorIndex = 0;
                            showPopup(0);
                            processPendingScreen();
                            activeConnection.writeInteract(currentItem.id);
                        }
                    }
                }
                canSkip = false;
                redrawState = 3;
                break;
            }
            case 69: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196640) || canAct(196608)) {
                    switch (cursorIndex) {
                        case 0:
                            flagBY = true;
                            if (flagU) {
                                flagU = false;
                            }
                            processPendingScreen();
                            if (dialogKind == 5 || dialogKind == expectedState && dialogKind == player.team) {
                                ActionPanel.executeAction(sceneA, paddingLeft, paddingTop, paddingRight);
                                cursorIndex = 0;
                            } else {
                                showToast(getStringEntry(1, 690));
                            }
                            break;
                        case 1:
                            cursorIndex = 0;
                            pushState(30);
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 70:
                StatusPanel.update();
                break;
            case 71:
                MenuPanel.updateMenu();
                break;
            case 72:
            case 81:
                TextPanel.update();
                break;
            case 73:
                handleMenuInput();
                break;
            case 74:
                if (canContinue()) {
                    moveCursorBy(pageSize, columnWidth);
                    handleListKeys(15, true);
                    if (getTouchFlags(pointerX, pointerY) != -1) {
                        activeFlags = getTouchFlags(pointerX, pointerY);
                    }
                    if (canAct(262144)) {
                        if (cancelId != 0) {
                            activeConnection.writeDialogResult(cancelId);
                        }
                        processPendingScreen();
                    }
                    if (canAct(196608) || hitTestCursorRect(510, 268, 90, 90)) {
                        if (selectedItem > menuItems.length) {
                            processPendingScreen();
                        }
                        int menuId;
                        if ((menuId = columnValues[selectedItem]) == 3009) {
                            int itemId = menuItemIds[selectedItem];
                            if (callbackId != 0) {
                                if (itemId != 0) {
                                    activeConnection.sendScriptResult(callbackId, itemId);
                                    new StringBuffer().append("send script dialog call back id").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                    callbackId = 0;
                                } else if (cancelId != 0) {
                                    activeConnection.writeDialogResult(cancelId);
                                }
                            } else if (itemId == 0 && cancelId != 0) {
                                activeConnection.writeDialogResult(cancelId);
                            }
                            processPendingScreen();
                        } else {
                            processPendingScreen();
                        }
                    }
                    if (menuItems != null) {
                        if (canAct(16388)) {
                            isScrolling = false;
                            if (--selectedItem < 0) {
                                selectedItem = menuItems.length - 1;
                                columnWidth = menuItems.length > pageCount ? selectedItem - pageSize + 1 : 0;
                            }
                            if (selectedItem <= columnWidth) {
                                columnWidth = selectedItem;
                            }
                        } else if (canAct(33024)) {
                            isScrolling = true;
                            if (++selectedItem >= menuItems.length) {
                                selectedItem = 0;
                                columnWidth = 0;
                            }
                            if (selectedItem >= columnWidth + pageSize) {
                                columnWidth++;
                            }
                        }
                        if (menuItems != null) {
                            if (selectedItem != menuItems.length - 1 && selectedItem == columnWidth + pageSize - 1) {
                                columnWidth++;
                            } else if (selectedItem != 0 && selectedItem == columnWidth) {
                                columnWidth--;
                            }
                        }
                    }
                    canSkip = false;
                }
                break;
            case 76:
                NoticePanel.handleInput();
                break;
            case 77:
                if (canContinue()) {
                    handleListKeys(15, false);
                    moveCursorBy(pageCount, columnWidth);
                    boolean closeHit = false;
                    if (dialogRect != null) {
                        closeHit = hitTestCursorRect(dialogRect[0] + dialogRect[2] - 50, dialogRect[1], 50, 32);
                    }
                    if (canAct(262144) || closeHit) {
                        processPendingScreen();
                    } else if (canAct(8256) || canAct(1024)) {
                        if (pageLabels != null && pageLabels.length > 0) {
                            pageSelector = (pageSelector + 1) % pageLabels.length;
                        }
                        activeConnection.writeSetSpeed((short) pageSelector);
                        showPopup(0);
                    } else if (canAct(4112) || canAct(2048)) {
                        if (pageLabels != null && pageLabels.length > 0) {
                            pageSelector = (pageSelector - 1 + pageLabels.length) % pageLabels.length;
                        }
                        activeConnection.writeSetSpeed((short) pageSelector);
                        showPopup(0);
                    }
                    if (menuItems != null && menuItems.length > 0) {
                        if (canAct(196608)) {
                            if (selectedItem > menuItems.length) {
                                processPendingScreen();
                            }
                            int menuId;
                            if ((menuId = columnValues[selectedItem]) == 3009) {
                                int itemId = menuItemIds[selectedItem];
                                if (callbackId != 0) {
                                    if (itemId != 0) {
                                        lastOption = pageSelector;
                                        activeConnection.sendScriptResult(callbackId, itemId);
                                        new StringBuffer().append("send script dialog call back id ").append(callbackId).append(" menuItemId=").append(itemId).toString();
                                        callbackId = 0;
                                    }
                                } else if (itemId == 0 && cancelId != 0) {
                                    activeConnection.writeDialogResult(cancelId);
                                }
                                processPendingScreen();
                            } else {
                                processPendingScreen();
                            }
                        } else if (canAct(16388)) {
                            if ((selectedItem = (selectedItem - 1 + menuItems.length) % menuItems.length) == menuItems.length - 1) {
                                columnWidth = menuItems.length > pageCount ? selectedItem - pageCount + 1 : 0;
                            }
                            if (selectedItem <= columnWidth) {
                                columnWidth = selectedItem;
                            }
                        } else if (canAct(33024)) {
                            if ((selectedItem = (selectedItem + 1) % menuItems.length) == 0) {
                                columnWidth = 0;
                            }
                            if (selectedItem >= columnWidth + pageCount) {
                                columnWidth++;
                            }
                        }
                        if (menuItems != null) {
                            if (selectedItem != menuItems.length && selectedItem == columnWidth + pageCount - 1) {
                                columnWidth++;
                            } else if (selectedItem != 0 && selectedItem == columnWidth) {
                                columnWidth--;
                            }
                        }
                    }
                    canSkip = false;
                }
                break;
            case 80: {
                int length;
                setFocusRow(length = buttonCounts.length, 0);
                moveSelection(length);
                if (canAct(196608)) {
                    if (cursorIndex == 0) {
                        activeConnection.writeConfirm();
                        pushState(30);
                    } else if (cursorIndex == 1) {
                        popState();
                    }
                } else if (canAct(262144)) {
                    popState();
                }
                break;
            }
            case 82: {
                int lineCountLocal;
                setFocusRow(lineCountLocal = lineCount, 0);
                moveSelection(lineCountLocal);
                if (canAct(262144)) {
                    processPendingScreen();
                } else if (canAct(196608) || canAct(131072)) {
                    processPendingScreen();
                    MenuEntry lcd;
                    if (cursorIndex + 1 < lineCount && QuestEntry.visibleMenu.size() > 0 && cursorIndex < QuestEntry.visibleMenu.size() && (lcd = (MenuEntry) QuestEntry.visibleMenu.elementAt(cursorIndex)) != null) {
                        clearSelection();
                        ActionPanel.useItem(lcd);
                    }
                }
                canSkip = false;
                redrawState = 3;
                break;
            }
            default:
                break;
        }
        canSkip = false;
        if (player != null) {
            if (stateStack[stateIndex] == 30 && !Buttons.isShown()) {
                updateFrame(true);
                return;
            }
            updateFrame(false);
        }
    }

}
