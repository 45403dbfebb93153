/*
 * Runs a chat board. It keeps eight per-tab ring buffers of caret-separated message records and
 * seven small popup queues. It also handles touch and keys for the list, its option menu, the chat
 * settings submenu, the inline-icon keypad and the item picker. Incoming records enter through
 * addMessage, which validates them, stores them in their tab and in tab 0, and routes a copy into
 * a popup queue chosen by type. showTabWithFlag turns a tab's buffer into currentMessages, newest
 * first, which update, adjustScroll and drawScreen share with selectedIndex and scrollStart.
 * drawPopups runs each frame and plays queued records as bottom bubbles or a top scrolling ticker.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every field and method is static, so all callers share one board.
 */
public final class MessageBoard implements Constants {
    public static long lastTime = 0L;
    /**
     * Grid cursor at which the item details dialog was last opened; updateDialog reopens the
     * dialog only when the cursor has moved from it.
     */
    private static int lastPageId = 0;
    /**
     * Row height in pixels for every layout here: the canvas font height, floored at 30, so a
     * 24-pixel font still gives 30-pixel rows.
     */
    private static int lineHeight = GameScreen2.canvasGraphics.getFont().getHeight() < 30 ? 30 : GameScreen2.canvasGraphics.getFont().getHeight();
    /**
     * Text being composed for the input form. The keypad appends "/NN" icon tokens and the item
     * picker appends "/-1", the same tokens drawMessage renders.
     */
    public static String path = "";
    /**
     * Index into currentMessages of the first row drawn; update and adjustScroll keep it at or
     * below selectedIndex.
     */
    private static byte scrollStart = 0;
    public static byte selectedIndex = 0;
    /**
     * Highlighted key of the 3-by-4 icon keypad, 0 to 11, where 9, 10 and 11 are the "*", "0" and
     * "#" keys.
     */
    private static byte keypadIndex = 0;
    /**
     * Board mode read by update and drawScreen: 0 is the message list, 1 the option menu over it,
     * 3 a dialog over it and 4 the chat settings submenu.
     */
    public static byte state = 0;
    /**
     * tabIndex selects a tab from 0 to menuIcons.length - 1; open restores tabIndex from
     * savedTabIndex.
     */
    public static int tabIndex, savedTabIndex;
    
    /**
     * Ticker scroll position. The message is drawn at x = -clipOffset, so starting at -320 puts
     * its left edge at x 320, and each step of 9 moves it left.
     */
    private static int clipOffset = 0;
    /**
     * Split record of the ticker message in flight; it is copied before each draw because drawing
     * overwrites field 9.
     */
    private static String[] clipMessage;
    /**
     * Single-line width of the ticker message, measured once when it is picked; the ticker ends
     * once clipOffset passes it.
     */
    private static int clipWidth;
    /**
     * Unread markers for tabs 6 and 5. addMessage sets them, and showing that tab with the flag
     * argument true clears them.
     */
    public static boolean pendingSixFlag = false, pendingFiveFlag = false;
    /**
     * Highlighted row of the settings submenu, 1 to subMenuIds.length - 1; entry 0 is never drawn
     * or selected.
     */
    private static byte subMenuIndex = 1;
    
    /**
     * Eight ring buffers of 30 records, one per message type; buffer 0 also receives every record,
     * so it serves as the combined tab.
     */
    public static String[][] messagesByType = new String[8][30];
    /**
     * Seven popup queues of 10 records each. Queues 3, 4 and 0 feed the lower bubble, queue 1 the
     * upper bubble, and queues 6 and 5 the ticker.
     */
    public static String[][] messageQueue = new String[7][10];
    /**
     * For the tab buffers, countsByType is the next write slot and headsByType the oldest slot
     * once wrapped; advanceQueue keeps the two in step.
     */
    public static int[] countsByType = new int[8];
    public static int[] headsByType = new int[8];
    /**
     * For the popup queues the roles are swapped: addToQueue passes queueCounts as advanceQueue's
     * heads argument, so queueHeads is the write slot and queueCounts the oldest.
     */
    public static int[] queueCounts = new int[7];
    public static int[] queueHeads = new int[7];
    
    /**
     * Whether each buffer has filled once; after that, countVisible treats a negative span as a
     * full buffer.
     */
    public static boolean[] wrappedByType = new boolean[8];
    public static boolean[] wrappedQueue = new boolean[7];
    /**
     * Number of the newest records in each queue still waiting to be shown. pickQueued returns the
     * oldest of them, and each finished popup decrements it.
     */
    private static int[] queueShown = new int[7];
    
    /**
     * Remaining display time of the popup from each queue, counted down by 3 per frame in
     * drawPopups.
     */
    private static int[] queueTimers = new int[7];
    
    /**
     * Item chosen in the picker. updateDialog fills these from the selected Unit and
     * resetSelection clears them; -1 and empty values mean nothing is chosen.
     */
    public static byte selectedPlayer = -1;
    public static int selectedId = -1;
    public static byte selectedKind = -1;
    public static int selectedValue = 0;    
    public static String selectedName = "";
    public static int selectedOwner = -1;
    public static byte selectedType = -1;
    public static byte selectedSlot = 0;

    /**
     * Records of the shown tab, newest first, or null when the tab has nothing to list.
     */
    public static String[] currentMessages;
    
    /**
     * Records in the upper bubble (queue 1) and the lower bubble (queues 3, 4, 0); null means the
     * slot is free and drawPopups picks the next one.
     */
    private static String popupMessage;
    private static String queuedPopup;
    /**
     * Popup timing: each text row gets queueStep timer units, and the bubble scrolls only while
     * the timer mod queueStep is below queueWindow. With 30-pixel rows, a row scrolls 30 pixels in
     * 10 frames and then holds for 27 units, which is 9 frames.
     */
    private static int queueStep = lineHeight + 27;
    private static int queueWindow = lineHeight;
    
    /**
     * Vertical text scroll of the lower and upper bubble, plus the queue that the lower bubble and
     * the ticker took their record from, so the right queueShown entry is decremented.
     */
    private static int popupOffsetA, popupOffsetB, popupSource, clipSource;
    /**
     * Tab label string ids, indexed both by tab and by a record's type field; tabs 4 and 5 carry
     * labels 48 and 45, which drawScreen checks.
     */
    private static int[] menuIcons = {43, 42, 46, 49, 48, 45, 44, 47};   
    
    /**
     * Option id sets for the action menu built in update. executeAction handles each id: 82 opens
     * the settings submenu, 83 item details, 84 compose, 85 player info, 86 a whisper and 87 a
     * friend request.
     */
    private static int[] tabsFull= {
        84, 82
    }, tabsLimited = {
        82
    }, tabsExtended = {
        84, 85, 86, 87, 83, 106, 82
    }, tabsBasic = {
        85, 86, 87, 83, 106, 82
    };

    /**
     * Text color per record type, used when drawMessage is given color -1.
     */
    private static int[] palette = {
        0,
        13683249,
        15032576,
        8987135,
        2408192,
        1998333,
        15162562,
        16711680,
        65535
    };

    /**
     * Settings rows: subMenuIds holds each row's label string id. subMenuCosts holds the string
     * ids shown for each value of OptionsMenu.flags at that row, so each row switches between two
     * values.
     */
    private static int[] subMenuIds = {130, 131, 132, 133, 134, 135, 136, 137};
    private static int[][] subMenuCosts = {{70, 70}, {70, 69}, {70, 69}, {70, 69}, {70, 69}, {70, 69}, {70, 69}, {70, 69}};
    public static int[] keypadIcons = {372, 373, 374, 375, 376};

    /**
     * Moves scrollStart so the selected row fits at the bottom of the list area, which runs from y
     * lineHeight + 88 to 298. It sums row heights from selectedIndex back toward 0 and starts the
     * page just after the first row that overflows. With 30-pixel single-line rows and
     * selectedIndex 6, the sum is 298 at row 1 and 328 at row 0, so scrollStart becomes 1 and rows
     * 1 to 6 show. If nothing overflows, scrollStart is left as it is.
     */
    static void adjustScroll() {
        if (currentMessages == null) {
            return;
        }
        int y = lineHeight + 88;
        // The selection lies above the page, for example after wrapping to 0, so the walk restarts
        // from the top.
        if (selectedIndex < scrollStart) {
            scrollStart = 0;
        }
        for (byte i = selectedIndex; i >= 0; i--) {
            if (i >= currentMessages.length) {
                continue;
            }
            if (currentMessages[i] != null) {
                // Each record is split fresh because measureMessage overwrites field 9 of the
                // array it gets.
                String[] parts = Utils.splitInto(currentMessages[i], "^", 11);
                int h = measureMessage(parts, 520);
                y += h;
                if (y > 298) {
                    scrollStart = (byte) (i + 1);
                    return;
                }
            }
        }
    }
    
    /**
     * Draws one record: a colored "[tab label]" tag, "name:", then the text, starting a new row of
     * lineHeight when the width passes maxWidth. In the text, a "%" escape draws a frame from
     * dataBuffer, "/NN" below 12 draws icon NN from sprite 24, and "/-1" draws the attached item's
     * icon and colored name while field 9 is not -1. colorIndex -1 selects the palette color of
     * the record's type. Field 9 of the array is set to -1 once the link is drawn, so each call
     * needs its own split or copy.
     */
    private static void drawMessage(Graphics g, String[] message, int x, int y, int maxWidth, int colorIndex) {
        int drawX = x;
        int lineWidth = 0;
        // The type field indexes palette and menuIcons; isValidEntry keeps it from 0 to 7.
        int type = Integer.parseInt(message[1]);
        int col = colorIndex == -1 ? palette[type] : colorIndex;
        int start;
        // The return value of drawColoredText is used as the drawn width, so the name follows
        // right after the tag.
        int tag = Utils.drawColoredText(g, col, "[" + GameScreen2.getStringEntry(0, menuIcons[type]) + "]", drawX, y, 0);
        drawX += tag;
        lineWidth += tag;
        int nameLen = Utils.drawColoredText(g, col, message[2] + ":", drawX, y, 0);
        drawX += nameLen;
        lineWidth += nameLen;
        for (int i = 0; i < message[3].length(); i++) {
            char c = message[3].charAt(i);
            // A "%" with a valid escape index draws a frame, and i++ skips the escape's second
            // character. A failure while drawing is ignored so the rest of the text still appears.
            if (c == '%' && i + 1 < message[3].length() && (start = TextRenderer.escapeIndex(message[3].toCharArray(), i)) >= 0) {
                i++;
                try {
                    int y2 = GameScreen2.dataBuffer.getOffsetY(start);
                    GameScreen2.dataBuffer.drawFrame(g, start, drawX, y + y2, 0);
                    drawX += GameScreen2.dataBuffer.getFrameWidth(start);
                } catch (Exception ex) {
                }
                continue;
            } else if (message[3].charAt(i) == '/' && i + 2 < message[3].length()) {
                int a;
                // "/NN" (00..11) is an inline icon
                if (message[3].charAt(i + 1) >= '0' && message[3].charAt(i + 1) <= '1' && message[3].charAt(i + 2) >= '0' && message[3].charAt(i + 2) <= '9' && (a = Integer.parseInt(message[3].substring(i + 1, i + 3))) < 12) {
                    // Each icon is 30 pixels wide. If it would reach maxWidth, the row breaks and
                    // i-- makes the loop revisit the same "/" at the start of the next row.
                    lineWidth += 30;
                    if (lineWidth >= maxWidth) {
                        drawX = x;
                        lineWidth = 0;
                        i--;
                        y += lineHeight;
                    } else {
                        ImageCache.getSprite(24).drawFrame(g, a, drawX, y, 0);
                        drawX += 30;
                        i += 2;
                    }
                    continue;
                }
                // "/-1" is the attached item link
                if (message[3].charAt(i + 1) == '-' && message[3].charAt(i + 2) == '1' && Integer.parseInt(message[9]) != -1) {
                    // The link takes 25 pixels of icon plus the name width. Field 8 is the item
                    // name and field 7 its color, and fields 4, 5 and 6 are passed to
                    // Unit.drawIcon.
                    lineWidth += 25;
                    String name = message[8];
                    lineWidth += GameScreen2.smallFont.stringWidth(name);
                    if (lineWidth >= maxWidth) {
                        drawX = x;
                        lineWidth = 0;
                        i--;
                        y += lineHeight;
                        continue;
                    }
                    // Marks the link as drawn, so any later "/-1" in this text is drawn as plain
                    // characters.
                    message[9] = String.valueOf(-1);
                    Unit.drawIcon(g, drawX, y, Integer.parseInt(message[5]), Integer.parseInt(message[6]), 1, false, false, Integer.parseInt(message[4]));
                    drawX += 25;
                    Utils.drawColoredText(g, Integer.parseInt(message[7]), name, drawX, y, 0);
                    drawX += GameScreen2.smallFont.stringWidth(name);
                    i += 2;
                    continue;
                }
            }
            int w = GameScreen2.smallFont.charWidth(c);
            lineWidth += w;
            // A plain character that would pass maxWidth starts a new row, and i-- draws the same
            // character there.
            if (lineWidth > maxWidth) {
                drawX = x;
                lineWidth = 0;
                i--;
                y += lineHeight;
                continue;
            }
            g.setColor(col);
            // Negative x occurs once the ticker has moved its text left of the screen; those
            // glyphs are skipped but still advance drawX.
            if (drawX >= 0) {
                g.drawChar(c, drawX, y, 0);
            }
            drawX += w;
            // Past the 640-pixel screen width nothing more can show, so the rest of the text is
            // skipped.
            if (drawX >= 640) {
                return;
            }
        }
    }

    /**
     * Enters the board (state 49) on the tab saved last time, in list mode with the selection
     * reset. It creates the looping cancel-button and arrow animations when missing, then loads
     * that tab's records.
     */
    public static void open() {
        selectedIndex = 0;
        tabIndex = savedTabIndex;
        GameScreen2.replaceState(49);
        state = 0;
        if (GameScreen2.cancelButton2 == null) {
            GameScreen2.cancelButton2 = new AnimationPlayer(GameScreen2.currentFrame, 19);
        }
        GameScreen2.cancelButton2.loop = true;
        if (GameScreen2.arrowSprite == null) {
            GameScreen2.arrowSprite = new AnimationPlayer(GameScreen2.currentFrame, 20);
        }
        GameScreen2.arrowSprite.loop = true;
        showTabWithFlag(tabIndex, true);
    }

    public static void enter() {
        GameScreen2.replaceState(50);
    }

    /**
     * Switches to state 51 and prepares the item picker grid: layout, scroll and cursor reset, no
     * filter, and the details dialog for the cursor. lastPageId records the cursor so updateDialog
     * does not reopen the dialog at once.
     */
    public static void leave() {
        GameScreen2.replaceState(51);
        if (GameScreen2.imageA != null) {
            GameScreen2.imageA.setLayout(5, 8, 30, 80);
            GameScreen2.imageA.resetScroll();
            GameScreen2.imageA.resetCursor();
            GameScreen2.imageA.refresh();
            GameScreen2.imageA.filter = null;
            GameScreen2.comboCount = 0;
            ItemGrid.openDialog(false, false, 10);
            lastPageId = GameScreen2.imageA.cursor;
        }
    }

    /**
     * Per-frame input for the board, branched on state. List mode handles row taps, tab taps, tab
     * cycling, back, opening the option menu for the selected record, and moving the selection;
     * the option menu, dialog and settings modes each have their own branch.
     */
    public static void update() {
        if (state == 0) {
            String[] parts;
            int startY = 0, h = 0;
            if (currentMessages != null) {
                // Follows the same row walk as drawScreen so tap areas match the drawn rows: rows
                // start at lineHeight + 88 and stop before the first one that would pass 298.
                for (byte i = scrollStart; i < currentMessages.length && currentMessages[i] != null; i++) {
                    parts = Utils.splitInto(currentMessages[i], "^", 11);
                    h = measureMessage(parts, 520);
                    if (i == scrollStart) {
                        startY = 88 + lineHeight;
                    } else if (startY + h > 298) {
                        break;
                    }
                    if (GameScreen2.hitTestCursorRect(75, startY - 1, 518, h + 1)) {
                        // A tap on the row already selected sets confirmPending; a tap on another
                        // row only selects it.
                        if (selectedIndex == i) {
                            GameScreen2.confirmPending = true;
                        } else {
                            selectedIndex = i;
                        }
                        break;
                    }
                    startY += h;
                }
            }
            int x = 20;
            int idx = 0;
            // Tab hit boxes: the first sits at x 90 (70 plus the first step of 20) and each next
            // one 66 further right. That step is 530 / 8 - 29 = 37 pixels of width plus a 29-pixel
            // gap, and every box is at y 40 and 34 high.
            int[][] tabRects = new int[menuIcons.length][4];
            int tabH = 34;
            tabRects[0][0] = 70;
            while (idx < menuIcons.length) {
                GameScreen2.getStringEntry(0, menuIcons[idx]).trim();
                int w = 530 / menuIcons.length - 29;
                tabRects[idx][0] = tabRects[idx == 0 ? 0 : idx - 1][0] + x;
                tabRects[idx][1] = 40;
                tabRects[idx][2] = w;
                tabRects[idx][3] = tabH;
                x = w + 29;
                ++idx;
            }
            for (int j = 0; j < menuIcons.length; ++j) {
                if (GameScreen2.hitTestPointerRect(tabRects[j])) {
                    // Tapping the tab already shown sets canSkip; tapping another tab loads it and
                    // resets the selection.
                    if (tabIndex == j) {
                        GameScreen2.canSkip = true;
                    } else {
                        tabIndex = j;
                        showTabWithFlag(j, true);
                        selectedIndex = 0;
                    }
                }
            }
            // Left and right keys cycle the tabs with wrap-around, for example from tab 0 back to
            // tab 7.
            if (GameScreen2.canAct(4112)) {
                if (--tabIndex < 0) {
                    tabIndex = menuIcons.length - 1;
                }
                showTabWithFlag(tabIndex, true);
                selectedIndex = 0;
            } else if (GameScreen2.canAct(8256)) {
                if (++tabIndex >= menuIcons.length) {
                    tabIndex = 0;
                }
                showTabWithFlag(tabIndex, true);
                selectedIndex = 0;
            }
            // Back leaves the board and zeroes every queue's pending count and timer, so no queued
            // popup is left waiting.
            if (GameScreen2.canAct(262144)) {
                GameScreen2.updateScreen();
                queueShown = new int[7];
                for (int i = 0; i < 7; ++i) {
                    queueShown[i] = 0;
                    queueTimers[i] = 0;
                }
            } else if (GameScreen2.canAct(196640)) {
                // Sender id of the selected record. It stays 0 when there are no records, which
                // picks the smaller option sets below.
                int targetId = 0;
                String[] normal = null;
                if (currentMessages != null && currentMessages.length > 0) {
                    normal = Utils.splitInto(currentMessages[selectedIndex], "^", 11);
                    targetId = Integer.parseInt(normal[0]);
                }
                int targetPlayer = targetId;
                ItemGrid.actionIndex = 0;
                // Tabs 0 and 6 get only 82 for sender 0, else tabsBasic. Tabs 1 to 5 get 84 and 82
                // for sender 0, else tabsExtended. The exceptions are tab 4 with a zero player
                // timer and tab 5 with no hero selected, which get only 82; tab 7 always gets only
                // 82.
                switch (tabIndex) {
                    case 0:
                    case 6:
                        if (targetPlayer == 0) {
                            Settings2.setOptions(tabsLimited);
                            break;
                        }
                        Settings2.setOptions(tabsBasic);
                        break;

                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        if (tabIndex == 4 && GameScreen2.player.timer == 0 || tabIndex == 5 && !HeroUnit.hasSelection() || tabIndex == 8 && GameScreen2.player.nameText.equals(GameScreen2.getSecondaryString(163))) {
                            Settings2.setOptions(tabsLimited);
                            break;
                        }
                        if (targetPlayer == 0) {
                            Settings2.setOptions(tabsFull);
                        } else {
                            Settings2.setOptions(tabsExtended);
                        }
                        break;
                    case 7:                        
                        Settings2.setOptions(tabsLimited);
                }
                // The selected record's sender, name, item id (field 9) and serial (field 10)
                // become Settings2's target hero and unit for the option handlers.
                if (currentMessages != null && currentMessages.length > 0) {
                    String[] selected = Utils.splitInto(currentMessages[selectedIndex], "^", 11);
                    targetId = Integer.parseInt(selected[0]);
                    Settings2.targetHero = new HeroUnit();
                    Settings2.targetHero.id = targetId;
                    Settings2.targetHero.name = selected[2];
                    Settings2.targetUnit = new Unit();
                    Settings2.targetUnit.id = Integer.parseInt(selected[9]);
                    Settings2.targetUnit.serial = Long.parseLong(selected[10]);
                }
                Settings2.open(0, false);
            }
            GameScreen2.updateSliderDrag(70, 73, 524, 240, 30, false);
            // Up and down keys and the two arrow tap areas at x 10 move the selection; compact
            // layouts skip this.
            if (!Buttons.isCompact()) {
                if (GameScreen2.canAct(16388) || GameScreen2.hitTestCursorRect(10, 90, 50, 90)) {
                    // Moving up stops at row 0 and pulls scrollStart up with it.
                    --selectedIndex;
                    if (currentMessages != null && selectedIndex < 0) {
                        selectedIndex = 0;
                    }
                    if (selectedIndex < scrollStart) {
                        scrollStart = selectedIndex;
                    }
                    return;
                }
                if (GameScreen2.canAct(33024) || GameScreen2.hitTestCursorRect(10, 180, 50, 90)) {
                    // Moving down past the last row wraps to 0, and adjustScroll then resets the
                    // page to fit.
                    ++selectedIndex;
                    if (currentMessages != null && selectedIndex >= currentMessages.length) {
                        selectedIndex = 0;
                    }
                    adjustScroll();
                }
            }
        } else {
            if (state == 1) {
                if (ItemGrid.actionOptions != null) {
                    if (state == 1) {
                        // In the option menu the arrow tap areas become up or down key flags, with
                        // isSwimming set around the shared menu movement calls and cleared after
                        // them.
                        if (GameScreen2.hitTestCursorRect(10, 90, 50, 90)) {
                            GameScreen2.isSwimming = true;
                            GameScreen2.activeFlags = 16384;
                        }
                        if (GameScreen2.hitTestCursorRect(10, 180, 50, 90)) {
                            GameScreen2.isSwimming = true;
                            GameScreen2.activeFlags = 32768;
                        }
                    }
                    int optionsCount = ItemGrid.actionOptions.length;
                    ItemGrid.selectMenuEntry(optionsCount, 0);
                    GameScreen2.isSwimming = false;
                    ItemGrid.moveOption(optionsCount);
                    // getBitIndex is read as 1-based: a value k runs option k - 1. Otherwise
                    // confirm runs the highlighted option and back returns to the list.
                    int selected = GameScreen2.getBitIndex();
                    if (selected - 1 >= 0 && selected - 1 < optionsCount) {
                        ItemGrid.actionIndex = selected - 1;
                        executeAction();
                    } else if (GameScreen2.canAct(196608)) {
                        executeAction();
                    } else if (GameScreen2.canAct(262144)) {
                        state = 0;
                    }
                }
            } else if (state == 3) {
                // Dialog mode closes on the keys in 393216 or a slot tap, resetting kindGen;
                // otherwise the dialog scrolls.
                if (GameScreen2.canAct(393216) || GameScreen2.isLeftSlotHit() || GameScreen2.isRightSlotHit()) {
                    ItemGrid.kindGen = 0;
                    state = 0;
                } else {
                    ItemGrid.scrollDialog(false);
                }
            } else if (state == 4) {
                GameScreen2.handleSlotTouch();
                // Settings rows are 30 pixels tall from y 71, so a tap at y 130 gives (130 - 71) /
                // 30 + 1 = 2, the second row. Tapping the row already highlighted raises flag
                // 65536, which switches its value below.
                if (GameScreen2.hitTestCursorRect(305, 71, 180, (subMenuIds.length - 1) * 30)) {
                    int pos = (GameScreen2.pointerY - 71) / 30 + 1;
                    if (pos == subMenuIndex) {
                        GameScreen2.activeFlags = 65536;
                    }
                    subMenuIndex = (byte)pos;
                }
                // Up and down wrap within rows 1 to subMenuIds.length - 1, never reaching row 0.
                if (GameScreen2.canAct(16388)) {
                    if (subMenuIndex == 1) {
                        subMenuIndex = (byte) (subMenuIds.length - 1);
                    } else {
                        --subMenuIndex;
                    }
                } else if (GameScreen2.canAct(33024)) {
                    if (subMenuIndex == subMenuIds.length - 1) {
                        subMenuIndex = 1;
                    } else {
                        ++subMenuIndex;
                    }
                } else if (GameScreen2.canAct(65536)) {
                    // Cycles the row's flag through as many values as subMenuCosts lists for that
                    // row; with two entries it alternates between 0 and 1.
                    if (OptionsMenu.flags[subMenuIndex] + 1 != subMenuCosts[subMenuIndex].length) {
                        ++OptionsMenu.flags[subMenuIndex];
                    } else {
                        OptionsMenu.flags[subMenuIndex] = 0;
                    }
                } else if (GameScreen2.canAct(131072)) {                            
                    savedTabIndex = tabIndex = 0;
                    state = 0;
                    SaveStore.syncRecord(true, 4);
                    GameScreen2.activeConnection.sendChatSettings();
                    GameScreen2.showToast(GameScreen2.getSecondaryString(164));
                } else if (GameScreen2.canAct(262144)) {
                    state = 0;
                }
            }
        }
    }

    /**
     * Input for the icon keypad. Taps, arrow keys and number keys move keypadIndex over the 3-by-4
     * grid, and confirm appends the chosen icon token to path and returns to the input form. Back
     * returns to the input form without appending.
     */
    public static void clearSelection() {
        if (GameScreen2.hitTestCursorRect(70, 30, 480, 240)) {
            GameScreen2.activeFlags = 131072;
            // Tap cells are 160 by 60 from (70, 30), so a tap at (250, 100) gives column 1 and row
            // 1, which is index 1 + 1 * 3 = 4. A tap also raises the confirm flag, so it picks
            // that key at once.
            keypadIndex = (byte)((GameScreen2.pointerX - 70) / 160 + (GameScreen2.pointerY - 30) / 60 * 3);
        }
        if (GameScreen2.canAct(4096)) {
            if (--keypadIndex < 0) {
                keypadIndex = 11;
            }
        } else if (GameScreen2.canAct(8192)) {
            if (++keypadIndex >= 12) {
                keypadIndex = 0;
            }
        } else if (GameScreen2.canAct(16384)) {
            // Up and down move by a whole row of 3 with wrap-around, so index 1 moved up becomes 1
            // - 3 + 12 = 10.
            keypadIndex -= 3;
            if (keypadIndex < 0) {
                keypadIndex += 12;
            }
        } else if (GameScreen2.canAct(32768)) {
            keypadIndex += 3;
            if (keypadIndex >= 12) {
                keypadIndex -= 12;
            }
        } else if (GameScreen2.canAct(262144)) {
            GameScreen2.popState();
            InputForm.show((byte)14);
        } else if (GameScreen2.canAct(1)) {
            keypadIndex = 10;
            GameScreen2.activeFlags = 131072;
        } else if (GameScreen2.canAct(2048)) {
            keypadIndex = 9;
            GameScreen2.activeFlags = 131072;
        } else if (!GameScreen2.canAct(1024)) {
            for (byte i = 1; i < GameScreen2.flagBits.length; ++i) {
                if (GameScreen2.canAct(GameScreen2.flagBits[i])) {
                    keypadIndex = (byte)(i - 1);
                    GameScreen2.activeFlags = 131072;
                    break;
                }
            }
        } else {
            keypadIndex = 11;
            GameScreen2.activeFlags = 131072;
        }
        if (GameScreen2.canAct(131072)) {
            // Indices below 10 get a leading zero so each token is three characters: 4 becomes
            // "/04" and 11 stays "/11". drawMessage reads both as icons because they are below 12.
            if (keypadIndex < 10) {
                path += "/0" + keypadIndex;
            } else {
                path += "/" + keypadIndex;
            }            
            InputForm.showWithTarget((byte)14, InputForm.targetId);
            GameScreen2.popState();
        }
    }

    /**
     * Draws the keypad: 12 icon frames of sprite 24 in 3 columns 160 apart and rows 60 apart from
     * (145, 45). Each key is labelled 1 to 9, "*", "0" or "#", and keypadIndex gets a 30 by 40
     * outline. Frame i is the same index that clearSelection appends as a token.
     */
    public static void drawKeypad(Graphics g) {
        String s = null;
        GameCanvas.setClip(0, 0, 640, 360);
        MenuRenderer.drawMessageBox(g, true, 2, 3, GameScreen2.getStringEntry(0, 31));
        for (int i = 0; i < 12; ++i) {
            if (i == 9) {
                s = "*";
            } else if (i == 10) {
                s = "0";
            } else if (i == 11) {
                s = "#";
            } else {
                s = (i + 1) + "";
            }
            ImageCache.getSprite(24).drawFrame(g, i, 145 + i % 3 * 160, 45 + i / 3 * 60, 0);
            TextRenderer.drawAligned(g, s, 160 + i % 3 * 160, 75 + i / 3 * 60, 1);
            if (keypadIndex == i) {
                g.drawRect(145 + i % 3 * 160, 45 + i / 3 * 60, 30, 40);
            }
        }
    }
    
    /**
     * Draws the board for the current state. Every state but 4 shows the list, with the option
     * menu over it in state 1 or the dialog over it in state 3; state 4 shows only the settings
     * submenu.
     */
    public static void drawScreen(Graphics g) {
        if (state != 4) {
            Graphics g2 = g;
            Graphics g3 = g2;
            GameCanvas.setClip(0, 0, 640, 360);
            MenuRenderer.drawTitle(g3, 2, 3, GameScreen2.getStringEntry(0, 31));
            MenuRenderer.drawTabRow(g3, 70, 45, 550, 240, 28, 29, 20, tabIndex, menuIcons);
            // Tabs labelled 48 and 45 (tabs 4 and 5) show a notice box when effectList or
            // actionQueue is empty; showTabWithFlag gives them no records in that case.
            if (menuIcons[tabIndex] == 48 && GameScreen2.effectList.size() == 0) {
                GameScreen2.drawMessageBox(g3, GameScreen2.getPrimaryString(162), GameScreen2.getStringEntry(1, 139));
            }
            if (menuIcons[tabIndex] == 45 && GameScreen2.actionQueue.size() == 0) {
                GameScreen2.drawMessageBox(g3, GameScreen2.getPrimaryString(162), GameScreen2.getStringEntry(1, 138));
            }
            Graphics g4 = g;
            int y = lineHeight + 88;
            int i = 0;
            int total = 0;
            int shownCount = 0;
            if (currentMessages != null) {
                for (i = scrollStart; i < currentMessages.length && currentMessages[i] != null; ++i) {
                    // The record is split again for drawing because measureMessage has already
                    // overwritten field 9 of this array, which would hide the item link.
                    String[] message = Utils.splitInto(currentMessages[i], "^", 11);
                    int lines = measureMessage(message, 520);
                    if (i == scrollStart) {
                        y = lineHeight + 88;
                    } else if (y + lines > 298) {
                        break;
                    }
                    if (selectedIndex == i) {
                        g4.setColor(118467);
                        GameCanvas.drawRect(75, y - 1, 518, lines + 1);
                    }
                    drawMessage(g4, Utils.splitInto(currentMessages[i], "^", 11), 75, y, 520, -1);
                    y += lines;
                    ++shownCount;
                }
                total = currentMessages.length;
            }
            // The scroll bar takes selectedIndex as its position, the number of rows that fitted
            // and the total record count.
            MenuRenderer.drawScrollBar(g4, 595, lineHeight + 88, 11, 210 - lineHeight, selectedIndex, shownCount, total);
            if (!Buttons.isCompact()) {
                GameScreen2.currentFrame.drawFrame(g4, 182, -50, -92, 0);
                GameScreen2.currentFrame.drawFrame(g4, 186, -50, -92, 0);
            }
        }
        if (state == 1) {
            ItemGrid.drawOptions(g);
            return;
        }
        if (state == 3) {
            ItemGrid.drawDialog(g, 0, 0, -1, true);
            return;
        }
        if (state == 4) {
            Graphics g5 = g;
            MenuRenderer.drawMessageBox(g, true, 2, 3, GameScreen2.getSecondaryString(165));
            MenuRenderer.drawBackdrop(g5);
            MenuRenderer.drawMessageFull(g5, GameScreen2.getSecondaryString(166), 68, 330, 634, 22, 333);
            // The highlight panel moves 30 pixels per row, in line with the tap rows used in
            // update.
            MenuRenderer.drawPanel(g5, 305, 41 + subMenuIndex * 30, 178, 26, true);
            for (int i = 1; i < subMenuIds.length; ++i) {
                if (subMenuIndex == i) {
                    TextRenderer.setGlyphColor(g5, -5041, 16179625, -1);
                } else {
                    TextRenderer.setGlyphColor(g5, 5385734, 16179625, -1);
                }
                TextRenderer.draw(g5, GameScreen2.getPrimaryString(subMenuIds[i]) + GameScreen2.getSecondaryString(167), 313, 45 + i * 30);
                // Shows the string for the row's current flag value.
                TextRenderer.draw(g5, GameScreen2.getPrimaryString(subMenuCosts[i][OptionsMenu.flags[i]]), 438, 45 + i * 30);
            }
        }
    }

    /**
     * Draws the item picker: title unless compact, the grid, a page hint when there are more items
     * than one page, and the details dialog for the selected goods. In mode 1 it adds a quantity
     * dialog with the item icon, its name and the amount between two arrow buttons.
     */
    public static void drawPanel(Graphics g) {
        if (!Buttons.isCompact()) {
            MenuRenderer.drawMessageBox(g, true, 2, 3, GameScreen2.getStringEntry(0, 121));
        }
        GameScreen2.imageA.paint(g);
        GameScreen2.setClipRect(g, GameScreen2.cursorX, GameScreen2.cursorY, 29, 29);
        if (ItemGrid.pageMax - ItemGrid.pageSize > 0) {
            MenuRenderer.drawMessageFull(g, GameScreen2.getSecondaryString(176), 100, 330, 440, 22, 333);
        }
        if (ItemGrid.selectedGoods != null) {
            ItemGrid.drawDialog(g, 300, 130, -1, true);
        }
        if (GameMenu2.mode == 1) {
            MenuRenderer.drawMenu(g, "", new String[]{GameScreen2.getStringEntry(0, 2), GameScreen2.getStringEntry(0, 39)}, ItemGrid.actionIndex, 300, true, "", true);
            int[] panel = {259, 139, 27, 27, 347218, 16707534};
            MenuRenderer.fillAndFrameRect(g, panel[0], panel[1], panel[2], panel[3], panel[4], panel[5]);
            g.setColor(0);
            g.drawRect(258, 138, 29, 29);
            if (ItemGrid.selectedGoods != null) {
                ItemGrid.selectedGoods.draw(g, 261, 141, false, false);
                String name = ItemGrid.selectedGoods.name;
                TextRenderer.setGlyphColor(g, 16179625, -16777216, -1);
                TextRenderer.draw(g, name, 310, 130);
            }
            g.setColor(15910705);
            g.fillRect(335, 178, 30, 20);
            g.setColor(0);
            g.drawRect(335, 178, 30, 20);
            TextRenderer.setGlyphColor(g, 0, 0, -1);
            TextRenderer.draw(g, ItemGrid.amount + "", 340, 180);
            TextRenderer.setGlyphColor(g, 16179625, -16777216, -1);
            TextRenderer.draw(g, GameScreen2.getStringEntry(0, 63), 252, 180);
            GameScreen2.buttonSprite.update();
            GameScreen2.buttonSprite.drawWithFlags(g, 310, 180, 0);
            GameScreen2.buttonSprite.drawWithFlags(g, 390, 180, 1);
        }
    }

    /**
     * Input for the item picker. In mode 0 it moves the grid cursor, keeps the details dialog in
     * step, and on confirm copies the Unit under the cursor into the selected* fields. If the
     * previous state is 63, a single item returns at once with amount 1 and a stack opens mode 1
     * to choose an amount. Otherwise a "/-1" token is appended to path and control returns to the
     * input form.
     */
    public static void updateDialog() {
        if (GameMenu2.mode == 1) {
            int optCount = GameScreen2.buttonCounts.length;
            ItemGrid.adjustAmountByTap(ItemGrid.selectedGoods.count);
            ItemGrid.selectMenuEntry(optCount, 0);            
            ItemGrid.moveOption(optCount);
            // Left and right change the amount with wrap-around: going below 1 jumps to the stack
            // count, and going above it returns to 1.
            if (GameScreen2.isFlagPressed(4112)) {
                if (--ItemGrid.amount <= 0) {
                    ItemGrid.amount = ItemGrid.selectedGoods.count;
                }
            } else if (GameScreen2.isFlagPressed(8256)) {
                if (++ItemGrid.amount > ItemGrid.selectedGoods.count) {
                    ItemGrid.amount = 1;
                }
            } else if (GameScreen2.canAct(262144)) {
                GameMenu2.mode = 0;
            } else if (GameScreen2.canAct(196608)) {
                // Menu entry 1 cancels back to mode 0; entry 0 accepts the amount.
                if (ItemGrid.actionIndex == 1) {
                    GameMenu2.mode = 0;
                } else {
                    Unit unit = GameScreen2.imageA.getItemAt(GameScreen2.imageA.cursor);
                    if (unit != null) {
                        // For units with attribute 0x8000, the first parameter is also kept as
                        // selectedPlayer.
                        if (unit.hasAttribute(0x8000)) {
                            if (unit.params.length > 0) {
                                MessageBoard.selectedPlayer = (byte) unit.params[0];
                            }
                        }
                        MessageBoard.selectedId = unit.sprite;
                        MessageBoard.selectedKind = unit.variant;
                        MessageBoard.selectedValue = unit.getRarityColor();
                        MessageBoard.selectedName = unit.name;
                        MessageBoard.selectedOwner = unit.id;
                        MessageBoard.selectedType = unit.slot;
                        MessageBoard.selectedSlot = (byte) ItemGrid.amount;                        
                        GameMenu2.mode = 0;
                        // Sets backPressed when returning into state 63.
                        if (GameScreen2.peekPreviousState() == 63) {
                            GameMenu2.backPressed = true;
                        }
                        GameScreen2.popState();
                    }
                }
            }
        } else {
            if (GameScreen2.canAct(262144)) {
                // Back from a picker opened over the board reopens the input form first, so the
                // composed text is kept.
                if (GameScreen2.peekPreviousState() == 49) {
                    InputForm.showWithTarget((byte) 14, InputForm.targetId);
                }
                GameScreen2.popState();
                ItemGrid.kindGen = 0;
            }
            GameScreen2.imageA.handleInput(true);
            GameScreen2.activePanel2 = GameScreen2.imageA;

            GameScreen2.imageA.updateTouch();
            // Reopens the details dialog only when the cursor has moved and a goods entry is
            // selected.
            if (lastPageId != GameScreen2.imageA.cursor && ItemGrid.selectedGoods != null) {
                ItemGrid.openDialog(false, false, 10);
                lastPageId = GameScreen2.imageA.cursor;
            }
            if (GameScreen2.canAct(196608) || GameScreen2.canSkip) {
                Unit unit = GameScreen2.imageA.getItemAt(GameScreen2.imageA.cursor);
                if (unit != null) {
                    if (unit.hasAttribute(0x8000)) {
                        if (unit.params.length > 0) {
                            MessageBoard.selectedPlayer = (byte) unit.params[0];
                        }
                    }
                    MessageBoard.selectedId = unit.sprite;
                    MessageBoard.selectedKind = unit.variant;
                    MessageBoard.selectedValue = unit.getRarityColor();                    
                    MessageBoard.selectedName = unit.name;
                    MessageBoard.selectedOwner = unit.id;
                    MessageBoard.selectedType = unit.slot;
                    if (GameScreen2.peekPreviousState() == 63) {
                        // Tier 1 items are refused with a toast while the previous state is 63.
                        if (unit.tier == 1) {
                            GameScreen2.showToast(GameScreen2.getSecondaryString(177));
                            return;
                        }
                        if (ItemGrid.selectedGoods.count > 1) {
                            ItemGrid.amount = 1;
                            ItemGrid.actionIndex = 0;
                            GameMenu2.mode = 1;
                            return;
                        }
                        MessageBoard.selectedSlot = 1;
                        GameScreen2.popState();
                    } else {
                        // The token refers to the item just stored in the selected* fields.
                        MessageBoard.path += "/-1";
                        InputForm.showWithTarget((byte) 14, InputForm.targetId);
                        GameScreen2.popState();
                    }
                }
            } else {
                ItemGrid.scrollDialog(true);
            }
        }
    }

    /**
     * Shorthand for showTabWithFlag with the flag true.
     */
    static void showTab(int popupIndex) {
        showTabWithFlag(popupIndex, true);
    }

    /**
     * Loads a tab into currentMessages and resets scrolling; with b true it also clears the unread
     * marker of tab 6 or 5. Tab 4 with an empty effectList and tab 5 with an empty actionQueue get
     * null instead of records.
     */
    static void showTabWithFlag(int popupIndex, boolean b) {
        if (b) {
            if (popupIndex == 6) {
                pendingSixFlag = false;
            } else if (popupIndex == 5) {
                pendingFiveFlag = false;
            }
        }
        if (popupIndex == 4 && GameScreen2.effectList.size() == 0 || popupIndex == 5 && GameScreen2.actionQueue.size() == 0 || popupIndex == 8 && GameScreen2.player.nameText.endsWith(GameScreen2.getSecondaryString(163))) {
            currentMessages = null;
        } else {
            currentMessages = getVisibleMessages(messagesByType[popupIndex], headsByType[popupIndex], countsByType[popupIndex], wrappedByType[popupIndex]);
        }
        scrollStart = 0;
    }

    /**
     * Copies a ring buffer's records into a new array, newest first. Unwrapped, it walks from end
     * - 1 down to start. Wrapped, it starts at end - 1 and jumps to the last slot after passing 0,
     * so a 30-slot buffer with write slot 3 gives slots 2, 1, 0, 29, 28 and so on.
     */
    static String[] getVisibleMessages(String[] messages, int start, int end, boolean wrapped) {
        if (messages == null) {
            return null;
        }
        int count = countVisible(messages, start, end);
        String[] visible = new String[count];
        if (!wrapped) {
            int idx = 0;
            for (int entry = end - 1; entry >= start && idx < count; --entry, ++idx) {
                visible[idx] = messages[entry];
            }
        } else {
            int entry = end - 1;
            for (int idx = 0; idx < count; ++idx) {
                if (entry < 0) {
                    entry = count - 1;
                }
                visible[idx] = messages[entry];
                --entry;
            }
        }
        return visible;
    }

    /**
     * Number of records between start and end; a negative span means the buffer has wrapped, so
     * the whole buffer counts. Unwrapped after 3 writes this gives 3 - 0 = 3; wrapped with start 4
     * and end 3 it gives the buffer length.
     */
    private static int countVisible(String[] messages, int start, int end) {
        int count = end - start;
        if (count < 0) {
            count = messages.length;
        }
        return count;
    }

    /**
     * Returns the pixel height of a record: lineHeight per row, wrapping text with the widths
     * drawMessage uses for icons (30) and the item link (25 plus the name). For example, a text
     * that wraps twice at maxWidth 520 gives 3 * lineHeight. Like drawMessage it sets field 9 to
     * -1, so callers measure and draw from separate splits.
     */
    private static int measureMessage(String[] message, int maxWidth) {
        int width = 0;
        int height = lineHeight;
        width += GameScreen2.canvasGraphics.getFont().stringWidth("[" + GameScreen2.getStringEntry(0, menuIcons[Integer.parseInt(message[1])]) + "]");
        width += GameScreen2.canvasGraphics.getFont().stringWidth(message[2] + ":");
        for (int i = 0; i < message[3].length(); ++i) {
            int a;
            char c = message[3].charAt(i);
            if (message[3].charAt(i) == '/' && i + 2 < message[3].length()) {
                if (message[3].charAt(i + 1) >= '0' && message[3].charAt(i + 1) <= '1' && message[3].charAt(i + 2) >= '0' && message[3].charAt(i + 2) <= '9') {
                    a = Integer.parseInt(message[3].substring(i + 1, i + 3));
                    if (a < 12) {
                        width += 30;
                        if (width > maxWidth) {
                            width = 0;
                            --i;
                            height += lineHeight;
                        }
                        continue;
                    }
                }
                if (message[3].charAt(i + 1) == '-' && message[3].charAt(i + 2) == '1' && Integer.parseInt(message[9]) != -1) {
                    width += 25;
                    width += GameCanvas.currentGraphics.getFont().stringWidth(message[8]);
                    if (width > maxWidth) {
                        width = 0;
                        --i;
                        height += lineHeight;
                    } else {
                        message[9] = String.valueOf(-1);
                    }
                    continue;
                }
            }
            width += GameScreen2.smallFont.charWidth(c);
            if (width > maxWidth) {
                width = 0;
                --i;
                height += lineHeight;
            }
        }
        return height;
    }

    /**
     * Builds a plain "[tab label]name:text" string from a record, with no icon or item handling.
     */
    static String formatMessage(String message) {
        String[] parts = Utils.splitInto(message, "^", 11);
        final StringBuffer total = new StringBuffer();
        total.append("[");
        total.append(GameScreen2.getStringEntry(0, menuIcons[Integer.parseInt(parts[1])]));
        total.append("]");
        total.append(parts[2] + ":");
        total.append(parts[3]);
        return total.toString();
    }

    /**
     * Appends a record to popup queue type and counts it as pending. In queue 1 with
     * OptionsMenu.flags[7] at 1, only texts containing one of three configured strings are kept,
     * and a text already in queue 1 is dropped. The pending count is capped at the number of
     * records the queue holds.
     */
    static void addToQueue(int type, String text) {
        if (type == 1 && OptionsMenu.flags[7] == 1 && text.indexOf(GameScreen2.getSecondaryString(178)) == -1 && text.indexOf(GameScreen2.getSecondaryString(179)) == -1 && text.indexOf(GameScreen2.getSecondaryString(180)) == -1) {
            return;
        }
        if (type == 1) {
            // skip messages already queued
            for (byte i = 0; i < messageQueue[type].length; i++) {
                if (text.equals(messageQueue[type][i])) {
                    return;
                }
            }
        }
        // Writes at the queue's write slot, then advances the slots.
        messageQueue[type][queueHeads[type]] = text;
        advanceQueue(queueCounts, queueHeads, wrappedQueue, type, 10);
        ++queueShown[type];
        int length = countVisible(messageQueue[type], queueCounts[type], queueHeads[type]);
        if (queueShown[type] > length) {
            queueShown[type] = length;
        }
    }

    /**
     * Empties every tab buffer by resetting its slots and wrap flag; the old strings stay in the
     * arrays but fall outside the visible range.
     */
    public static void clearAll() {
        for (byte i = 0; i < 8; ++i) {
            headsByType[i] = countsByType[i] = 0;
            wrappedByType[i] = false;
        }
        currentMessages = null;
        lastTime = 0L;
    }

    /**
     * Resets the popup queue slots; queueShown and the timers are left as they are.
     */
    public static void clearQueues() {
        for (byte i = 0; i < 7; ++i) {
            queueHeads[i] = queueCounts[i] = 0;
            wrappedQueue[i] = false;
        }
    }

    /**
     * Returns every picked-item field to its nothing-chosen value.
     */
    public static void resetSelection() {
        selectedPlayer = -1;
        selectedId = -1;
        selectedKind = -1;
        selectedName = "";
        selectedOwner = -1;
        selectedType = -1;
        selectedSlot = 0;
        selectedValue = 0;
    }

    /**
     * Stores an incoming chat record; an empty text is ignored and type 11 is stored as type 7.
     * The record string must pass isValidEntry, then goes into its type's buffer and into buffer
     * 0. A copy goes to a popup queue: original type 7 to queue 5, 11 to queue 6 with a sound, 6
     * to queue 3, 5 to queue 4, and any other type to queue 0.
     */
    static void addMessage(int id, int type, String name, String message, long partyId) {
        if (message.equals("")) {
            return;
        }
        int origType = type;
        if (type == 11) {
            type = 7;
        }
        String entry;
        if (!isValidEntry(entry = id + "^" + type + "^" + name + "^" + message + "^" + partyId)) {
            return;
        }
        // Writes at each buffer's write slot before advancing, so the newest record always sits
        // just below the write slot.
        messagesByType[type][countsByType[type]] = entry;
        messagesByType[0][countsByType[0]] = entry;
        advanceQueue(headsByType, countsByType, wrappedByType, type, 30);
        advanceQueue(headsByType, countsByType, wrappedByType, 0, 30);
        if (origType == 7) {
            addToQueue(5, entry);
        } else if (origType == 11) {
            SoundManager.playLoop(8, 0, 0);
            addToQueue(6, entry);
        } else if (origType == 6) {
            pendingSixFlag = true;
            // Type 6 and type 5 records set the unread marker unless the board is open on that tab
            // (state 49) or the sender is the player. Type 6 also plays a sound while its marker
            // is set.
            if (GameScreen2.isState(49) && tabIndex == 6 || id == GameScreen2.player.id) {
                pendingSixFlag = false;
            }
            if (pendingSixFlag) {
                SoundManager.playLoop(8, 0, 0);
            }
            // OptionsMenu.flags[6] and flags[5] hold the settings rows that turn off popups for
            // these types.
            if (OptionsMenu.flags[6] == 0) {
                addToQueue(3, entry);
            }
        } else if (origType == 5) {
            pendingFiveFlag = true;
            if (GameScreen2.isState(49) && tabIndex == 5 || id == GameScreen2.player.id) {
                pendingFiveFlag = false;
            }
            if (OptionsMenu.flags[5] == 0) {
                addToQueue(4, entry);
            }
        } else {
            addToQueue(0, entry);
        }
    }

    // ring buffer step: counts is the write position, heads the oldest entry once wrapped
    static void advanceQueue(int[] heads, int[] counts, boolean[] wraps, int type, int maxSize) {
        // Advances the write slot by one. Before the first wrap the oldest slot stays 0. When the
        // write slot reaches maxSize it goes back to 0, the oldest slot becomes 1 and wrapped is
        // set. After that both move together, so with maxSize 10 the next write gives write slot 1
        // and oldest slot 2.
        if (!wraps[type]) {
            ++counts[type];
            if (counts[type] >= maxSize) {
                counts[type] = 0;
                heads[type] = 1;
                wraps[type] = true;
            }
        } else {
            ++counts[type];
            if (counts[type] >= maxSize) {
                counts[type] = 0;
            }
            ++heads[type];
            if (heads[type] >= maxSize) {
                heads[type] = 0;
            }
        }
    }

    /**
     * Runs the chosen option for the selected record. State is reset to 0 first so every option
     * returns to the list, except 82, which opens the settings submenu. Options that act on
     * another player show a toast instead when the sender is the player.
     */
    private static void executeAction() {
        state = 0;
        int option = ItemGrid.actionOptions[ItemGrid.actionIndex];
        String[] message = null;
        int pid = 0;
        if (currentMessages != null && currentMessages.length > 0) {
            message = Utils.splitInto(currentMessages[selectedIndex], "^", 11);
            pid = Integer.parseInt(message[0]);
        }
        switch (option) {
            case 82:
                state = 4;
                return;

            // Needs an attached item: field 9 of -1 means none, which shows a toast instead of
            // requesting details.
            case 83: {
                int itemId = Integer.parseInt(message[9]);
                long serial = Long.parseLong(message[10]);
                if (itemId == -1) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(171));
                    return;
                }
                GameScreen2.activeConnection.requestItemDetail(pid, itemId, serial);
                GameScreen2.showPopupDefault();
                return;
            }

            case 84:
                // Composing is refused on tab 6 with no records and on tab 2 below level 10.
                // Otherwise the input form opens and the tab is remembered so open returns to it.
                if (tabIndex == 6 && (currentMessages == null || currentMessages.length <= 0)) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(169));
                    return;
                }
                if (tabIndex == 2 && GameScreen2.player.level < 10) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(170));
                    return;
                }
                InputForm.show((byte) 14);
                savedTabIndex = tabIndex;
                break;

            case 85:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.openScreen(1, true);
                    return;
                }
                GameScreen2.showPopupDefault();
                GameScreen2.activeConnection.requestPlayerInfo(pid);
                break;

            case 86:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(168));
                    return;
                }
                // A whisper remembers the current tab, switches to tab 6 and aims the input form
                // at the sender.
                savedTabIndex = tabIndex;
                tabIndex = 6;
                InputForm.showWithTarget((byte) 14, pid);
                break;

            case 87:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(175));
                    return;
                }
                GameScreen2.activeConnection.sendFriendRequest(pid);
                break;

            case 88:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(172));
                    return;
                }
                GameScreen2.activeConnection.sendPartyRequest(pid);
                break;

            case 89:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(173));
                    return;
                }
                GameScreen2.showPopupDefault();
                GameScreen2.activeConnection.sendMute(pid);
                break;

            case 93:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(175));
                    return;
                }
                GameScreen2.sendCommand(pid);
                break;

            case 94:
                if (pid == GameScreen2.player.id) {
                    GameScreen2.showToast(GameScreen2.getSecondaryString(174));
                    return;
                }
                // Keeps the sender's name for GameMenu2 and switches to state 63, which
                // updateDialog checks as the previous state when items are picked.
                GameMenu2.selectedName = message[2];
                GameScreen2.replaceState(63);
                break;
        }
    }

    /**
     * Plays popups each frame. The lower bubble takes the oldest pending record of queue 3, else
     * 4, else 0, and the upper bubble takes queue 1 and sits above the lower one. The ticker
     * across the top takes queue 6, else 5. Each one holds its record until its timer or scroll
     * runs out, then decrements that queue's pending count.
     */
    static void drawPopups(Graphics g) {
        int totalOffset = 0;
        if (queuedPopup == null) {
            popupSource = 3;
            queuedPopup = pickQueued(messageQueue[3], queueCounts[3], queueHeads[3], wrappedQueue[3], queueShown[3]);
            if (queuedPopup == null) {
                queuedPopup = pickQueued(messageQueue[4], queueCounts[4], queueHeads[4], wrappedQueue[4], queueShown[4]);
                popupSource = 4;
            }
            if (queuedPopup == null) {
                queuedPopup = pickQueued(messageQueue[0], queueCounts[0], queueHeads[0], wrappedQueue[0], queueShown[0]);
                popupSource = 0;
            }
            if (queuedPopup != null) {
                String[] split = Utils.splitInto(queuedPopup, "^", 11);
                int height = measureMessage(split, 290);
                // The timer is rows times queueStep minus 1. With lineHeight 30 (step 57), a
                // two-row record starts at 113 and lasts 38 frames at 3 per frame.
                queueTimers[popupSource] = height / lineHeight * queueStep - 1;
            }
        }
        if (queuedPopup != null) {
            // drawBubble returns the lower box height so the upper bubble is drawn just above it.
            totalOffset = drawBubble(g, 0, popupOffsetA, queuedPopup, -1);
            StatusReport.values[8]++;
            // The text scrolls for queueWindow units of each queueStep and holds for the rest.
            if (queueTimers[popupSource] % queueStep < queueWindow) {
                popupOffsetA += 3;
            }
            queueTimers[popupSource] -= 3;
            if (queueTimers[popupSource] <= 0) {
                queueTimers[popupSource] = 0;
                queuedPopup = null;
                --queueShown[popupSource];
                popupOffsetA = 0;
            }
        }
        if (popupMessage == null) {
            popupMessage = pickQueued(messageQueue[1], queueCounts[1], queueHeads[1], wrappedQueue[1], queueShown[1]);
            if (popupMessage != null) {
                queueTimers[1] = measureMessage(Utils.splitInto(popupMessage, "^", 11), 290) / lineHeight * queueStep - 1;
            }
        }
        if (popupMessage != null) {    
            drawBubble(g, totalOffset, popupOffsetB, popupMessage, 16179625);
            StatusReport.values[8]++;
            if (queueTimers[1] % queueStep < queueWindow) {
                popupOffsetB += 3;
            }
            queueTimers[1] -= 3;
            if (queueTimers[1] <= 0) {
                popupOffsetB = 0;
                queueTimers[1] = 0;
                popupMessage = null;
                // When the upper bubble ends, the record just shown and every older one in queue 1
                // are set to null. The walk runs newest first as in pickQueued, so these no longer
                // count as duplicates in addToQueue.
                String[] all = messageQueue[1];
                int[] counts = queueCounts;
                int[] heads = queueHeads;
                int shown = queueShown[1];
                boolean wrapped = wrappedQueue[1];
                int source = 1;
                if (shown > 0 && all != null) {
                    int start = counts[source];
                    int end = heads[source];
                    int count = countVisible(all, start, end);
                    if (!wrapped) {
                        int idx = 0;
                        for (int entry = end - 1; entry >= start && idx < count; --entry, ++idx) {
                            if (idx >= shown - 1) {
                                all[entry] = null;
                            }
                        }
                    } else {
                        int entry = end - 1;
                        for (int idx = 0; idx < count; ++idx) {
                            if (entry < 0) {
                                entry = count - 1;
                            }
                            if (idx >= shown - 1) {
                                all[entry] = null;
                            }
                            --entry;
                        }
                    }
                }
                --queueShown[1];
            }
        }
        // A new ticker record is picked only on a frame with none running, so it starts drawing on
        // the next frame.
        if (clipMessage == null) {
            clipSource = 6;
            String message = pickQueued(messageQueue[6], queueCounts[6], queueHeads[6], wrappedQueue[6], queueShown[6]);
            if (message == null) {
                clipSource = 5;
                message = pickQueued(messageQueue[5], queueCounts[5], queueHeads[5], wrappedQueue[5], queueShown[5]);
            }
            if (message != null) {
                // The width is measured on a copy as one unbroken line, with icons at 30 and the
                // item link at 25 plus its name, giving the full length to scroll.
                String[] parts = copyParts(clipMessage = Utils.splitInto(message, "^", 11));
                int width = 0;
                width += GameScreen2.canvasGraphics.getFont().stringWidth("[" + GameScreen2.getStringEntry(0, menuIcons[Integer.parseInt(parts[1])]) + "]");
                width += GameScreen2.canvasGraphics.getFont().stringWidth(parts[2] + ":");
                for (int i = 0; i < parts[3].length(); ++i) {
                    int a;
                    char c = parts[3].charAt(i);
                    if (parts[3].charAt(i) == '/' && i + 2 < parts[3].length()) {
                        if (parts[3].charAt(i + 1) >= '0' && parts[3].charAt(i + 1) <= '1' && parts[3].charAt(i + 2) >= '0' && parts[3].charAt(i + 2) <= '9') {
                            a = Integer.parseInt(parts[3].substring(i + 1, i + 3));
                            if (a < 12) {
                                width += 30;
                                continue;
                            }
                        }
                        if (parts[3].charAt(i + 1) == '-' && parts[3].charAt(i + 2) == '1' && Integer.parseInt(parts[9]) != -1) {
                            width += 25;
                            width += GameCanvas.currentGraphics.getFont().stringWidth(parts[8]);
                            parts[9] = String.valueOf(-1);
                            continue;
                        }
                    }
                    width += GameScreen2.smallFont.charWidth(c);
                }
                clipWidth = width;
                // -320 puts the start of the text at x 320, the middle of the 160-to-480 band.
                clipOffset = -320;
            }
        } else if (clipMessage != null) {
            // A dark band 320 wide sits at y 5 across the top centre, and the text is clipped to
            // it.
            g.setClip(0, 0, 531, lineHeight);
            GameCanvas.setClip(0, 5, 640, lineHeight);
            GameCanvas.fillPattern(1879048192);
            GameCanvas.fillTiled(g, 160, 5, 320, lineHeight);
            g.setClip(160, 5, 320, lineHeight);
            // Drawing a copy keeps field 9 of clipMessage intact for later frames; passing
            // clipWidth as maxWidth lets the whole text run along one row.
            drawMessage(g, copyParts(clipMessage), -clipOffset, 5, clipWidth, -1);
            g.setClip(0, 0, 640, 360);
            StatusReport.values[8]++;
            // The ticker moves 9 pixels per frame and ends once clipOffset passes clipWidth, which
            // is when the right end of the text has moved past x 0.
            clipOffset += 9;
            if (clipOffset > clipWidth) {
                clipMessage = null;
                clipOffset = -640;
                --queueShown[clipSource];
            }
        }
    }

    /**
     * Returns the record shown - 1 places back from the newest, which is the oldest one still
     * pending, or null when nothing is pending. For example, with shown 3 it returns the third
     * newest.
     */
    private static String pickQueued(String[] messages, int start, int end, boolean wrapped, int shown) {
        if (shown <= 0) {
            return null;
        }
        if (messages == null) {
            return null;
        }
        int count = countVisible(messages, start, end);
        if (!wrapped) {
            int idx = 0;
            for (int entry = end - 1; entry >= start && idx < count; --entry, ++idx) {
                if (idx == shown - 1) {
                    return messages[entry];
                }
            }
        } else {
            int entry = end - 1;
            for (int idx = 0; idx < count; ++idx) {
                if (entry < 0) {
                    entry = count - 1;
                }
                if (idx == shown - 1) {
                    return messages[entry];
                }
                --entry;
            }
        }
        return null;
    }

    /**
     * Draws a bubble 290 wide at x 182 with its bottom 10 pixels above the screen bottom, raised
     * by totalOffset, and at most two rows tall. The text is drawn higher by popupOffsetA and
     * clipped to the box, so longer records scroll through it. With 30-pixel rows a three-row
     * record gets a 60-pixel box whose top is at 360 - 60 - 10 = 290.
     */
    private static int drawBubble(Graphics g, int totalOffset, int popupOffsetA, String text, int color) {
        int height = measureMessage(Utils.splitInto(text, "^", 11), 290);
        // at most two lines are visible at once
        int boxHeight = height / lineHeight > 2 ? lineHeight << 1 : height;
        GameCanvas.setClip(182, 360 - boxHeight - 10 - totalOffset, 290, boxHeight);
        GameCanvas.fillPattern(1879048192);
        GameCanvas.fillTiled(g, 182, 360 - boxHeight - 10 - totalOffset, 290, boxHeight);
        drawMessage(g, Utils.splitInto(text, "^", 11), 182, 360 - boxHeight - 10 - totalOffset - popupOffsetA, 290, color);
        GameCanvas.setClip(0, 0, 640, 360);
        return boxHeight;
    }
    
    /**
     * Shallow copy, so drawMessage can overwrite field 9 without touching the source array.
     */
    private static String[] copyParts(String[] parts) {
        String[] copy = new String[parts.length];
        System.arraycopy(parts, 0, copy, 0, parts.length);
        return copy;
    }

    /**
     * Accepts a record only if fields 0, 4, 5, 6, 7 and 9 parse as ints, field 10 parses as a
     * long, and the type field is within 0 to 7. Any exception while splitting or parsing gives
     * false.
     */
    public static boolean isValidEntry(String s) {
        try {
            String[] parts = Utils.splitInto(s, "^", 11);
            Integer.parseInt(parts[0]);
            int type = Integer.parseInt(parts[1]);
            if (type >= 0 && type < messagesByType.length) {
                Integer.parseInt(parts[4]);
                Integer.parseInt(parts[5]);
                Integer.parseInt(parts[6]);
                Integer.parseInt(parts[7]);
                Integer.parseInt(parts[9]);
                Long.parseLong(parts[10]);
                return true;
            }
            return false;
        } catch (Exception ex) {
            GameScreen2.getSecondaryString(181);
            return false;
        }
    }
}
