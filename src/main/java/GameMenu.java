/*
 * Runs the character-select front end as a state machine keyed on the static mode field: update()
 * reads keys and touches for the current mode and paint() draws the matching screen, while setMode
 * both switches mode and asks for a background redraw. From the server list (mode 13) connectTo
 * opens a connection, and the slot screen (mode 0) then leads to the slot menu (1) or the
 * empty-slot menu (9). Mode 9 leads to character creation (5), where a name is checked; mode 19
 * sends the chosen look, class, option and name. From the slot menu, mode 7 enters the game
 * through beginBattle and mode 10 confirms a deletion. All state is static and shared with
 * GameCanvas, GameScreen2 and MenuRenderer, so only one menu exists at a time.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    /**
     * One-shot guard that lets modes 4, 6 and 7 send their network request only once per entry;
     * callers clear it before switching into those modes or after a name check or delete.
     */
    public static boolean requestSent;
    /**
     * paintSlots draws the three slot previews only while this is true; mode 13 clears it after
     * connecting so old slots are not shown for the new server.
     */
    public static boolean slotsLoaded;
    /**
     * Look chosen on the creation screen, only ever 0 or 1 here; copied into the preview's dir and
     * sent in mode 19.
     */
    public static byte appearance;
    /**
     * Kept equal to classIndex by every path that changes either of them; paint uses it to outline
     * the class label and pick the class description.
     */
    public static byte selectedClass;
    /**
     * Highlighted row in the slot menus (modes 1 and 9), moved by touch in selectByIndex and by
     * keys in moveCursor, wrapping at both ends.
     */
    private static int cursor;
    /**
     * Slot 0..2 highlighted on the slot screen; left and right wrap it, and paintSlots shows this
     * slot's details.
     */
    static int selectedSlot;
    /**
     * One byte per slot; confirming a delete in mode 10 sets the deleted slot's byte back to 1.
     */
    static byte[] slotFlags;
    /**
     * Creation-screen focus: 1 is the class row, 2 the look row, 3 the name field. Every write
     * keeps it within 1..3, since up and down clamp rather than wrap.
     */
    private static int focusRow;
    public static RecordEntry currentServer;
    /**
     * Three character slots; an id of -1 marks an empty slot, which leads to the create menu
     * instead of the slot menu.
     */
    public static HeroUnit[] slots;
    /** the character being made on the creation screen (mode 5), with the chosen class and look */
    static HeroUnit newUnit;
    public static int[] slotIds;
    public static int index;
    /**
     * Slot confirmed on the slot screen; modes 6, 7 and 18 act on this slot rather than on
     * selectedSlot.
     */
    public static int activeSlot;
    /**
     * Class 0..2 used to build the preview and sent in mode 19; left and right clamp it at 0 and
     * 2.
     */
    private static int classIndex;
    /**
     * Stays null until a name is accepted; confirm in mode 5 needs it non-null, and it is cleared
     * on back, after sending, and when a name fails validation.
     */
    static String enteredName;
    private static int mode;
    /**
     * Item ids for the slot menu; their order matches the cursor branches in update: 0 enters the
     * game, 1 asks to delete, 2 goes back.
     */
    private static int[] slotMenuItems;
    /**
     * Item ids for the empty-slot menu: cursor 0 starts creation, 1 goes back.
     */
    private static int[] emptySlotMenuItems;
    private static String message;
    /**
     * Text colours indexed by a server entry's state in paintList, parallel to statusLabels; with
     * four entries, a state must be 0..3.
     */
    private static int[] statusColors;
    private static int[] statusLabels;
    /**
     * Selected index into the server list, shared by the list's input handling and paintList so
     * that scrolling matches in both.
     */
    static int serverIndex;
    /**
     * Option highlighted in mode 19; mode 18 copies it from the active slot every frame.
     */
    public static byte optionIndex;
    /**
     * Hit rectangles {x, y, width, height} for the mode-19 options. paintChoice allocates them on
     * its first call, so touch selection in update works only after one paint.
     */
    private static int[][] optionBounds;
    /**
     * Set by connectTo once a connection is opened.
     */
    public static boolean uploadPending;
    public static int serverId;
    public static RecordEntry pendingServer;
    public static boolean useSecondary;

    static {
        // Defaults for the shared menu state, set once when the class loads.
        int[] spacing = {15, 10, 1, 15, 15, 15};
        slotsLoaded = false;
        slotFlags = new byte[]{1, 1, 1};
        focusRow = 1;
        // Slots start as blank units rather than null, so paintSlots can read slots[selectedSlot]
        // before any slot data arrives.
        slots = new HeroUnit[]{new HeroUnit(), new HeroUnit(), new HeroUnit()};
        slotIds = new int[]{-1, -1, -1};
        index = 0;
        int[] frameIds = {37, 27, 38};
        int[] altFrameIds = {26, 38};
        String[] slotTitles = {GameCanvas.getStringEntry(0, 29), GameCanvas.getStringEntry(0, 29),
                GameCanvas.getStringEntry(0, 29)};
        int[] slotIcons = {43, 43, 43};
        mode = 0;
        slotMenuItems = new int[]{147, 148, 149};
        emptySlotMenuItems = new int[]{144, 149};
        message = "";
        statusColors = new int[]{10813440, 16750080, 48401, 16711926};
        statusLabels = new int[]{278, 279, 280, 281};
        serverIndex = 0;
        pendingServer = null;
        useSecondary = false;
    }

    public GameMenu() {
        int[][] nameFields = {{23, 47, 192, 19, 9919524, 9919524}, {23, 97, 192, 19, 9919524, 9919524}};
        int[][] slotPanels = {{30, 62, 57, 106, 16577506, 11637914}, {91, 62, 57, 106, 16577506, 11637914},
                {152, 62, 57, 106, 16577506, 11637914}, {38, 181, 161, 18, 16577506, 14145495},
                {38, 204, 161, 18, 16577506, 14145495}, {38, 227, 161, 18, 16577506, 14145495},
                {38, 251, 161, 18, 16577506, 14145495}};
        int[][] buttons = {{75, 150, 90, 25, 16642254, 16642254}, {75, 175, 90, 25, 16642254, 16642254},
                {75, 200, 90, 25, 16642254, 16642254}};
    }

    /**
     * Clears scene objects, effects, queued messages, armies and animations, and turns off
     * auto-combat and the castle state. With keepSlot it also restores selectedSlot from
     * activeSlot and plays sound 0, so the slot screen reopens on the character last played.
     */
    public static void reset(boolean keepSlot) {
        GameCanvas.autoCombat = false;
        CastleClash.state = false;
        Scene.clearObjects();
        Scene.clearEffects();
        GameCanvas.messageQueue.removeAllElements();
        Actor.armies.removeAllElements();
        Animations.clear();
        if (keepSlot) {
            selectedSlot = activeSlot;
            SoundManager.play(0);
        }
    }

    /**
     * Every mode change sets redrawState to 3, which makes paintSlots and paintList rebuild their
     * cached background on the next paint.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        GameCanvas.redrawState = 3;
    }

    public static int getMode() {
        return mode;
    }

    /**
     * Enters the game with the chosen character: it records the id in LoginScreen.serverLists[1],
     * syncs the save record, shows popup 7 and sends the id paired with -1. It then registers the
     * character as hero and player and drops any queued actions before the enter and ready
     * requests go out, so the player is already set when the server answers.
     */
    public static void beginBattle(HeroUnit character, int option) {
        LoginScreen.serverLists[1] = character.id;
        SaveStore.syncRecord(true, 5);
        Actor entity = character;
        GameScreen2.showPopup(7);
        GameCanvas.activeConnection.sendPair(entity.id, -1);
        Actor.heroes.addElement(character);
        GameCanvas.player = character;
        GameScreen2.hero = character;
        if (GameCanvas.actionQueue != null) {
            GameCanvas.actionQueue.removeAllElements();
        }
        GameCanvas.activeConnection.sendEnterRequest();
        GameCanvas.activeConnection.sendReadyRequest();
    }

    /**
     * Handles one frame of input for the current mode; each case returns at its end, and only case
     * 11 falls through into case 13.
     */
    public static void update() {
        switch (mode) {
            case 0: {
                // Slot tap areas as {x, y, width, height}, 102 wide and 120 tall, each starting
                // 132 pixels right of the last; with centerX 100 the slots start at x 100, 232 and
                // 364.
                int[][] slotButtons = new int[3][4];
                slotButtons[0][0] = LayoutConstants.centerX;
                slotButtons[0][1] = slotButtons[1][1] = slotButtons[2][1] = 60;
                slotButtons[0][2] = slotButtons[1][2] = slotButtons[2][2] = 102;
                slotButtons[0][3] = slotButtons[1][3] = slotButtons[2][3] = 120;
                slotButtons[1][0] = slotButtons[0][0] + 102 + 30;
                slotButtons[2][0] = slotButtons[1][0] + 102 + 30;
                // canSkip is cleared each frame so that a repeat tap confirms only in the frame it
                // happens.
                GameCanvas.canSkip = false;
                for (int i = 0; i < 3; i++) {
                    if (GameCanvas.isTouched(slotButtons[i])) {
                        // A second tap on the selected slot confirms it
                        if (selectedSlot == i) {
                            GameCanvas.canSkip = true;
                        } else {
                            selectedSlot = i;
                        }
                        GameCanvas.redrawState = 3;
                        break;
                    }
                }
                // Key mask 4112 steps the slot back and wraps from 0 to 2; returning here means no
                // confirm is read in the same frame.
                if (GameCanvas.isPressed(4112)) {
                    if (selectedSlot > 0) {
                        selectedSlot--;
                    } else {
                        selectedSlot = 2;
                    }
                    return;
                }
                // Key mask 8256 steps the slot forward and wraps from 2 to 0.
                if (GameCanvas.isPressed(8256)) {
                    if (selectedSlot < 2) {
                        selectedSlot++;
                    } else {
                        selectedSlot = 0;
                    }
                    return;
                }
                // A confirm comes from key mask 196608, a repeat tap or the confirm touch area;
                // with none of these, the back key or back touch leaves the character screen
                // through stopSession.
                if (!GameCanvas.isPressed(196608) && !GameCanvas.canSkip && !GameCanvas.isConfirmTouched()) {
                    if (GameCanvas.isPressed(262144) || GameCanvas.isBackTouched()) {
                        stopSession();
                    }
                } else {
                    // An empty slot opens the create menu (mode 9); an occupied slot becomes
                    // activeSlot, opens the slot menu and syncs the save record.
                    if (slots[selectedSlot].id == -1) {
                        cursor = 0;
                        setMode(9);
                        return;
                    }
                    activeSlot = selectedSlot;
                    setMode(1);
                    cursor = 0;
                    SaveStore.syncRecord(false, 2);
                }
                return;
            }
            case 1: {
                // Touch is read before keys, so a tap and a key press in the same frame both
                // apply, the key move last.
                int length = slotMenuItems.length;
                GameCanvas.canSkip = false;
                selectByIndex(length, 0);
                moveCursor(length);
                if (GameCanvas.isPressed(196608) || GameCanvas.canSkip) {
                    // Cursor 0 clears requestSent so that mode 7 calls beginBattle once; cursor 1
                    // opens the delete confirmation with the second confirm option, index 1,
                    // preselected; cursor 2 returns to the slot screen.
                    if (cursor == 0) {
                        GameCanvas.clearInput();
                        requestSent = false;
                        setMode(7);
                    } else if (cursor == 1) {
                        setMode(10);
                        GameCanvas.cursorIndex = 1;
                        cursor = 0;
                    } else if (cursor == 2) {
                        setMode(0);
                    }
                } else if (GameCanvas.isPressed(262144)) {
                    cursor = 0;
                    setMode(0);
                }
                return;
            }
            case 4:
                // Asks for list 0 once per entry into mode 4 and shows popup 7 while waiting; back
                // stops the session.
                if (!requestSent) {
                    GameScreen2.showPopup(7);
                    GameCanvas.activeConnection.requestList(0);
                    requestSent = true;
                }
                if (GameCanvas.isPressed(262144)) {
                    stopSession();
                }
                return;
            case 5: {
                // Creation-screen tap areas {x, y, width, height}: look buttons at x 305 and 445
                // (140 by 35), class buttons at x 305, 398 and 491 (93 by 35), and the name field
                // at 360, 220 (222 by 32).
                int[][] lookButtons = new int[2][4];
                int[][] classButtons = new int[3][4];
                int[] nameField = new int[4];
                lookButtons[0][0] = 305;
                lookButtons[0][1] = lookButtons[1][1] = 175;
                lookButtons[0][2] = lookButtons[1][2] = 140;
                lookButtons[0][3] = lookButtons[1][3] = 35;
                lookButtons[1][0] = lookButtons[0][0] + 140;
                classButtons[0][0] = 305;
                classButtons[0][1] = classButtons[1][1] = classButtons[2][1] = 89;
                classButtons[0][2] = classButtons[1][2] = classButtons[2][2] = 93;
                classButtons[0][3] = classButtons[1][3] = classButtons[2][3] = 35;
                classButtons[1][0] = classButtons[0][0] + 93;
                classButtons[2][0] = classButtons[1][0] + 93;
                nameField[0] = 360;
                nameField[1] = 220;
                nameField[2] = 222;
                nameField[3] = 32;
                GameCanvas.canSkip = false;
                // Only the first hit counts, in the order look, class, name field; touched stops
                // the later checks.
                boolean touched = false;
                for (int i = 0; i < 2; i++) {
                    if (GameCanvas.isTouched(lookButtons[i])) {
                        appearance = (byte) i;
                        createNewUnit();
                        GameCanvas.redrawState = 3;
                        focusRow = 2;
                        touched = true;
                        break;
                    }
                }
                if (!touched) {
                    for (byte b = 0; b < 3; b++) {
                        if (GameCanvas.isTouched(classButtons[b])) {
                            // Tapping the class already chosen does not rebuild the preview but
                            // still moves focus to the class row.
                            if (classIndex != b) {
                                classIndex = b;
                                selectedClass = b;
                                createNewUnit();
                                MenuRenderer.scrollOffset = -35;
                            }
                            GameCanvas.redrawState = 3;
                            focusRow = 1;
                            touched = true;
                            break;
                        }
                    }
                }
                if (!touched && GameCanvas.isTouched(nameField)) {
                    // A tap on the name field while it has focus acts as confirm; the first tap
                    // only focuses it, first forcing classIndex to 0 and rebuilding the preview
                    // when classIndex is not 1 or 2.
                    if (focusRow == 3) {
                        GameCanvas.canSkip = true;
                    } else {
                        if (classIndex <= 0 || classIndex > 2) {
                            classIndex = 0;
                            selectedClass = 0;
                            createNewUnit();
                            MenuRenderer.scrollOffset = -35;
                        }
                        GameCanvas.redrawState = 3;
                        focusRow = 3;
                    }
                }
                // Up and down move focus between rows and clamp at 1 and 3; for example, up on row
                // 1 stays on row 1.
                if (GameCanvas.isPressed(16388)) {
                    if (focusRow > 1) {
                        focusRow--;
                    }
                    GameCanvas.redrawState = 3;
                } else if (GameCanvas.isPressed(33024)) {
                    if (focusRow < 3) {
                        focusRow++;
                    }
                    GameCanvas.redrawState = 3;
                }
                if (focusRow != 0) {
                    if (focusRow == 2) {
                        if (GameCanvas.isPressed(4112)) {
                            // With only two looks, left and right both toggle between 0 and 1.
                            appearance = (byte) (appearance == 0 ? 1 : 0);
                            createNewUnit();
                        } else if (GameCanvas.isPressed(8256)) {
                            appearance = (byte) (appearance == 0 ? 1 : 0);
                            createNewUnit();
                        }
                    } else if (focusRow == 1) {
                        // Class left and right clamp at 0 and 2, but the preview is rebuilt and
                        // the description scroll reset even when already at the edge.
                        if (GameCanvas.isPressed(4112)) {
                            if (classIndex > 0) {
                                classIndex--;
                                selectedClass--;
                            }
                            createNewUnit();
                            MenuRenderer.scrollOffset = -35;
                            GameCanvas.redrawState = 3;
                        } else if (GameCanvas.isPressed(8256)) {
                            if (classIndex < 2) {
                                classIndex++;
                                selectedClass++;
                            }
                            createNewUnit();
                            MenuRenderer.scrollOffset = -35;
                            GameCanvas.redrawState = 3;
                        }
                    } else if (focusRow == 3) {
                        // Opens input form 10 and returns; any name in enteredName is checked on
                        // later frames by the block below.
                        if (GameCanvas.isPressed(65536) || GameCanvas.canSkip) {
                            InputForm.show((byte) 10);
                            return;
                        }
                        if (enteredName != null) {
                            // Names are limited to 12 characters without '^' or spaces
                            if (enteredName.length() > 12) {
                                enteredName = null;
                                GameCanvas.showToast(message = GameCanvas.getSecondaryString(300));
                            } else if (enteredName.indexOf(94) != -1 || enteredName.indexOf(32) != -1) {
                                enteredName = null;
                                GameCanvas.showToast(message = GameCanvas.getSecondaryString(301));
                            }
                        }
                    }
                }
                if (GameCanvas.isPressed(131072) || GameCanvas.isConfirmTouched()) {
                    // With a valid name, input is cleared and the name check is sent; without one,
                    // toast 302 is shown.
                    if (enteredName != null) {
                        GameCanvas.clearInput();
                        requestSent = false;
                        GameCanvas.activeConnection.checkName();
                    } else {
                        GameCanvas.showToast(message = GameCanvas.getSecondaryString(302));
                    }
                }
                // Back discards the typed name before returning to the slot screen.
                if (GameCanvas.isPressed(262144) || GameCanvas.isBackTouched()) {
                    enteredName = null;
                    setMode(0);
                }
                return;
            }
            case 6:
                if (!requestSent) {
                    // Sends the delete for the active slot's character once per entry into mode 6.
                    GameCanvas.activeConnection.deleteCharacter(slots[activeSlot].id);
                    requestSent = true;
                }
                return;
            case 7:
                if (!requestSent) {
                    // Calls beginBattle once and returns straight to mode 0 in the same frame, so
                    // this case runs a single time per entry.
                    beginBattle(slots[activeSlot], -1);
                    requestSent = true;
                    setMode(0);
                }
                return;
            case 8:
                return;
            case 9: {
                int length = emptySlotMenuItems.length;
                GameCanvas.canSkip = false;
                selectByIndex(length, 0);
                moveCursor(length);
                if (GameCanvas.isPressed(196608) || GameCanvas.canSkip) {
                    // Starting creation resets class and focus first because createNewUnit reads
                    // classIndex and appearance; the look keeps its previous value.
                    if (cursor == 0) {
                        selectedClass = 0;
                        focusRow = 1;
                        classIndex = 0;
                        setMode(5);
                        cursor = 0;
                        createNewUnit();
                    } else if (cursor == 1) {
                        setMode(0);
                        cursor = 0;
                    }
                } else if (GameCanvas.isPressed(262144)) {
                    setMode(0);
                    cursor = 0;
                }
                return;
            }
            case 10: {
                // The delete dialog uses the shared confirm options and GameCanvas.cursorIndex
                // instead of cursor.
                int length = GameCanvas.confirmOptions.length;
                GameScreen2.setFocusRow(length, 0);
                GameScreen2.moveSelection(length);
                if (GameCanvas.isPressed(196608)) {
                    // Index 0 deletes the selected slot's character, resets its slotFlags byte,
                    // syncs the save record and clears input; index 1 cancels. Both leave
                    // cursorIndex at 0.
                    if (GameCanvas.cursorIndex == 0) {
                        GameCanvas.activeConnection.deleteCharacter(slots[selectedSlot].id);
                        requestSent = false;
                        slotFlags[selectedSlot] = 1;
                        SaveStore.syncRecord(true, 2);
                        setMode(0);
                        GameCanvas.cursorIndex = 0;
                        GameCanvas.clearInput();
                    } else if (GameCanvas.cursorIndex == 1) {
                        setMode(0);
                        GameCanvas.cursorIndex = 0;
                    }
                } else if (GameCanvas.isPressed(262144)) {
                    setMode(0);
                    cursor = 0;
                    GameCanvas.cursorIndex = 0;
                }
                return;
            }
            case 11:
                // Once canMove reports true the mode becomes 0, but execution still falls through
                // into the server-list handling for this frame.
                if (GameScreen2.canMove()) {
                    setMode(0);
                }
                // falls through
            case 13: {
                // Back always stops the session, even while a connection is open.
                if (GameCanvas.isPressed(262144)) {
                    stopSession();
                    return;
                }
                // While a connection exists the list ignores input, so nothing can be picked twice
                // while connecting.
                if (GameCanvas.activeConnection != null) {
                    return;
                }
                // Nine list rows, each 23 pixels tall, built for touch tests.
                int[][] rows = GameScreen2.buildRows(9, 318, 90, 234, 23, 0);
                GameCanvas.canSkip = false;
                // First visible row of the scrolled server list
                int first = 0;
                if (GameCanvas.listeners.size() > 9) {
                    first = serverIndex <= 8 ? 0 : serverIndex - 9 + 1;
                }
                boolean rowTouched = false;
                for (int row = 0; row < 9; row++) {
                    if (GameCanvas.isTouched(rows[row])) {
                        // Tapping the selected row confirms it; tapping another row selects it
                        // only if that row holds a non-null entry in range.
                        if (serverIndex == row + first) {
                            GameCanvas.canSkip = true;
                        } else if (row + first < GameCanvas.listeners.size()
                                && GameCanvas.listeners.elementAt(row + first) != null) {
                            serverIndex = row + first;
                        }
                        GameCanvas.redrawState = 3;
                        rowTouched = true;
                        break;
                    }
                }
                if (!rowTouched) {
                    // The arrow areas at y 40 and y 300 step the selection, skipping one null
                    // entry when the step lands on it.
                    if (GameCanvas.isTouchedAt(290, 40, 60, 50)) {
                        if (serverIndex > 0) {
                            serverIndex--;
                            if (GameCanvas.listeners.elementAt(serverIndex) == null) {
                                serverIndex--;
                            }
                        }
                    } else if (GameCanvas.isTouchedAt(290, 300, 60, 50)
                            && serverIndex < GameCanvas.listeners.size() - 1) {
                        serverIndex++;
                        if (GameCanvas.listeners.elementAt(serverIndex) == null) {
                            serverIndex++;
                        }
                    }
                }
                // Key masks 16384 and 32768 step the selection the same way as the arrows.
                if (GameCanvas.isPressed(16384) && serverIndex > 0) {
                    serverIndex--;
                    if (GameCanvas.listeners.elementAt(serverIndex) == null) {
                        serverIndex--;
                    }
                }
                if (GameCanvas.isPressed(32768) && serverIndex < GameCanvas.listeners.size() - 1) {
                    serverIndex++;
                    if (GameCanvas.listeners.elementAt(serverIndex) == null) {
                        serverIndex++;
                    }
                }
                // Without a confirm key, repeat tap or confirm touch, the frame ends here.
                if (!GameCanvas.isPressed(196608) && !GameCanvas.canSkip && !GameCanvas.isConfirmTouched()) {
                    return;
                }
                RecordEntry server = (RecordEntry) GameScreen2.listeners.elementAt(serverIndex);
                if (server == null) {
                    return;
                }
                // Unavailable servers show toast 309 instead of connecting.
                if (server.isUnavailable()) {
                    GameCanvas.showToast(GameCanvas.getSecondaryString(309));
                    return;
                }
                // Syncs the record and connects; clearing slotsLoaded hides slot previews until
                // the new server's slots are loaded.
                SaveStore.syncRecord(true, 5);
                connectTo(server);
                slotsLoaded = false;
                return;
            }
            case 15:
                // Both notice modes wait for dismissNotice to return to the server list.
                dismissNotice();
                return;
            case 16:
                dismissNotice();
                return;
            case 18:
                // Copies the active slot's option every frame, so the option screen starts from
                // the slot's current choice.
                optionIndex = (byte) slots[activeSlot].optionIndex;
                if (GameCanvas.isPressed(262144) || GameCanvas.isBackTouched()) {
                    setMode(0);
                }
                return;
            case 19: {
                // Left and right wrap over GameScreen2.optionCount; with 3 options, left from 0
                // gives 2 and right from 2 gives 0.
                byte count = (byte) GameScreen2.optionCount;
                if (GameCanvas.isPressed(4112)) {
                    optionIndex = optionIndex - 1 < 0 ? (byte) (count - 1) : (byte) (optionIndex - 1);
                } else if (GameCanvas.isPressed(8256)) {
                    optionIndex = optionIndex + 1 > count - 1 ? (byte) 0 : (byte) (optionIndex + 1);
                }
                if (GameCanvas.isPressed(262144) || GameCanvas.isBackTouched()) {
                    setMode(0);
                    enteredName = null;
                    return;
                }
                // Without a confirm key, a tap on an option either selects it or, if it is already
                // selected, confirms it; the send below runs only when canSkip ends up true.
                if (!GameCanvas.isPressed(196608) && !GameCanvas.canSkip && !GameCanvas.isConfirmTouched()) {
                    if (optionBounds != null) {
                        byte touchedOption = -1;
                        // When rectangles overlap, the last option hit wins.
                        for (int i = 0; i < GameCanvas.optionCount; i++) {
                            if (GameScreen2.isClicked(optionBounds[i])) {
                                touchedOption = (byte) i;
                            }
                        }
                        if (touchedOption != -1) {
                            if (optionIndex == touchedOption) {
                                GameCanvas.canSkip = true;
                            } else {
                                optionIndex = touchedOption;
                                GameCanvas.redrawState = 3;
                            }
                        }
                    }
                    if (!GameCanvas.canSkip) {
                        return;
                    }
                }
                // Sends look, class, the chosen saveData value, slot and name, then clears the
                // name and shows popup 5.
                GameCanvas.activeConnection.sendFourBytesAndName(appearance, classIndex,
                        GameCanvas.saveData[optionIndex], selectedSlot, enteredName);
                enteredName = null;
                GameScreen2.showPopup(5);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Key mask 393216 closes the notice, returns to the server list (mode 13) and clears the
     * message state.
     */
    private static void dismissNotice() {
        if (GameCanvas.isPressed(393216)) {
            setMode(13);
            GameScreen2.clearMessageState();
        }
    }

    /**
     * Moves cursor up or down over count items with wrapping; with count 3, up from 0 gives 2 and
     * down from 2 gives 0. Up returns early, so only one step happens per frame.
     */
    private static void moveCursor(int count) {
        int last = count - 1;
        if (GameCanvas.isPressed(16388)) {
            cursor = cursor - 1 < 0 ? last : cursor - 1;
            return;
        }
        if (GameCanvas.isPressed(33024)) {
            cursor = cursor + 1 > last ? 0 : cursor + 1;
        }
    }

    /**
     * Draws the screen for the current mode. The default case, which covers modes 0, 4, 6, 7, 8
     * and 18, shows only the slot screen.
     */
    static void paint(Graphics graphics) {
        switch (mode) {
            case 1:
                paintSlots(graphics);
                paintMenu(graphics, slotMenuItems);
                return;
            case 5: {
                Graphics buffer = GameCanvas.canvasGraphics;
                // The box's third argument is -1 until the name field has focus or a name exists,
                // then 2.
                if (focusRow != 3 && enteredName == null) {
                    MenuRenderer.drawMessageBox(buffer, true, -1, 3, GameScreen2.getStringEntry(0, 144));
                } else {
                    MenuRenderer.drawMessageBox(buffer, true, 2, 3, GameScreen2.getStringEntry(0, 144));
                }
                GameCanvas.currentFrame.drawFrame(buffer, 6, 305, 50, 0);
                GameCanvas.currentFrame.drawFrame(buffer, 6, 305, 135, 0);
                GameCanvas.currentFrame.drawFrame(buffer, 169, 0, 0, 0);
                // Both headings are centred on frame 6's width from x 305, matching the two
                // frame-6 panels drawn just above.
                TextRenderer.drawAligned(buffer, GameCanvas.getSecondaryString(308),
                        305 + (GameCanvas.currentFrame.getFrameWidth(6) >> 1), 143, 1);
                TextRenderer.drawAligned(buffer, GameCanvas.getStringEntry(0, 139),
                        305 + (GameCanvas.currentFrame.getFrameWidth(6) >> 1), 58, 1);
                GameCanvas.currentFrame.releaseFrame(0);
                // Relies on newUnit being built before mode 5 is entered, as mode 9 does through
                // createNewUnit.
                newUnit.paint(graphics, 152, 200, true);
                for (int i = 0; i < 2; i++) {
                    // Look labels start at x 340 and 507 (335 + i * 167 - 20 + 25).
                    int x = 335 + i * 167 - 20 + 25;
                    graphics.setColor(2099456);
                    TextRenderer.setMode((byte) 1);
                    TextRenderer.setGlyphColor(graphics, -5041, -6924519, 4);
                    TextRenderer.draw(buffer, TextRenderer.lookLabels[i], x, 179);
                    // Here bounds hold left, top, right and bottom, so the outline width is right
                    // minus left plus a 2-pixel margin on each side.
                    int[] bounds = new int[4];
                    bounds[0] = x;
                    bounds[1] = 179;
                    bounds[2] = bounds[0] + TextRenderer.measure(TextRenderer.lookLabels[i]);
                    bounds[3] = bounds[1] + TextRenderer.measureWithMarkers(TextRenderer.lookLabels[i]);
                    if (appearance == i) {
                        MenuRenderer.drawOutlineRect(graphics, bounds[0] - 2, bounds[1] - 2,
                                bounds[2] - bounds[0] + 4, bounds[3] - bounds[1] + 4);
                    }
                }
                for (int i = 0; i < 3; i++) {
                    // Class labels sit 96 pixels apart, at x 329, 425 and 521.
                    int x = 329 + i * 96;
                    graphics.setColor(2099456);
                    TextRenderer.setMode((byte) 1);
                    TextRenderer.setGlyphColor(graphics, -5041, -6924519, 4);
                    TextRenderer.draw(buffer, TextRenderer.classLabels[i], x, 98);
                    int[] bounds = new int[4];
                    bounds[0] = x;
                    bounds[1] = 98;
                    bounds[2] = bounds[0] + TextRenderer.measure(TextRenderer.classLabels[i]);
                    bounds[3] = bounds[1] + TextRenderer.measureWithMarkers(TextRenderer.classLabels[i]);
                    if (selectedClass == i) {
                        MenuRenderer.drawOutlineRect(graphics, bounds[0] - 2, bounds[1] - 2,
                                bounds[2] - bounds[0] + 4, bounds[3] - bounds[1] + 4);
                    }
                }
                String description = GameCanvas.getStringEntry(0, 257);
                // Class descriptions are strings 257, 258 and 259; any other selectedClass keeps
                // 257.
                if (selectedClass == 0) {
                    description = GameCanvas.getStringEntry(0, 257);
                } else if (selectedClass == 1) {
                    description = GameCanvas.getStringEntry(0, 258);
                } else if (selectedClass == 2) {
                    description = GameCanvas.getStringEntry(0, 259);
                }
                TextRenderer.setGlyphColor(graphics, 16179625, 16777215, -1);
                MenuRenderer.drawScrollingText(graphics, description, TextLayout.computeLines(description, 270), 310, 255,
                        280, 40, 0, 2, 0, false);
                String nameText;
                // A typed name is wrapped in ^x and ^t markers for the text renderer; otherwise a
                // placeholder string is shown.
                if (enteredName != null) {
                    nameText = "^x" + enteredName + "^t";
                } else {
                    nameText = GameCanvas.getStringEntry(1, 1345);
                }
                MenuRenderer.drawField(graphics, 305, 220, 260, 32, 60, GameScreen2.getStringEntry(0, 249),
                        nameText, focusRow == 3);
                return;
            }
            case 9:
                paintSlots(graphics);
                paintMenu(graphics, emptySlotMenuItems);
                return;
            case 10: {
                paintSlots(graphics);
                String[] options = {GameCanvas.getStringEntry(0, 2), GameCanvas.getStringEntry(0, 39)};
                MenuRenderer.drawConfirmDialog(graphics,
                        GameCanvas.getStringEntry(0, 153) + GameCanvas.getStringEntry(0, 27),
                        GameCanvas.confirmOptions, GameCanvas.cursorIndex, 250, true,
                        GameCanvas.getStringEntry(0, 162), true);
                return;
            }
            case 11:
                paintSlots(graphics);
                GameScreen2.drawMessageBox(graphics, GameScreen2.getStringEntry(0, 162),
                        GameCanvas.getStringEntry(0, 255));
                return;
            case 13:
                paintList(graphics);
                return;
            case 15:
                // Notice modes show their toast on every paint while the mode lasts.
                GameCanvas.showToast(GameCanvas.getSecondaryString(303));
                return;
            case 16:
                GameCanvas.showToast(GameCanvas.getSecondaryString(304));
                return;
            case 19:
                paintChoice(graphics);
                return;
            default:
                paintSlots(graphics);
                return;
        }
    }

    /**
     * Draws the menu items at y 180 with cursor marking the highlighted row.
     */
    private static void paintMenu(Graphics graphics, int[] items) {
        MenuRenderer.drawChoiceList(graphics, 0, items, 180, cursor, false, true, false);
    }

    /**
     * Draws the slot screen. The static background is drawn into the shared screen image only when
     * redrawState is 3 and is blitted every frame after that, so a mode change or selection change
     * is needed to refresh it.
     */
    private static void paintSlots(Graphics graphics) {
        if (GameCanvas.redrawState == 3) {
            MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 143));
            GameCanvas.currentFrame.drawFrame(GameCanvas.screenGraphics, 11, 0, 0, 0);
            MenuRenderer.drawLabelBox(GameScreen2.screenGraphics, 185, 185, 270, 33, "");
            // Resetting to 0 keeps the background from being redrawn on every frame.
            GameCanvas.redrawState = 0;
        }
        graphics.drawImage(GameCanvas.screenImage, 0, 0, 0);
        if (slotsLoaded) {
            for (int i = 0; i < 3; i++) {
                if (slots[i].id != -1) {
                    slots[i].setPreviewMode(true);
                    // Slot previews are drawn at x 188, 318 and 448 (143 + i * 130 + 45); empty
                    // slots show a label at 148 + i * 130 instead.
                    slots[i].paint(graphics, 143 + i * 130 + 45, 147, true);
                } else {
                    TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
                    TextRenderer.draw(graphics, GameCanvas.getStringEntry(0, 144), 143 + i * 130 + 5, 112);
                }
                if (selectedSlot == i) {
                    graphics.setClip(0, 0, 640, 360);
                    int[] bounds = new int[4];
                    // Frame 141's bounds at the slot position give the outline; the +1 turns
                    // inclusive corners into a width and height.
                    GameCanvas.currentFrame.getFrameBounds(bounds, 141, 143 + i * 130, 52, 0);
                    MenuRenderer.drawOutlineRect(graphics, bounds[0], bounds[1], bounds[2] - bounds[0] + 1,
                            bounds[3] - bounds[1] + 1);
                }
            }
        }
        graphics.setClip(0, 0, 640, 360);
        TextRenderer.setGlyphColor(graphics, 16777215, 0, -1);
        // Centres the name vertically on y 205 using half the font height.
        if (slots[selectedSlot].name != null) {
            MenuRenderer.drawTextShadowed(graphics, slots[selectedSlot].name, 320,
                    205 - (graphics.getFont().getHeight() >> 1), -597591, -13032703);
        }
        // Four detail rows: level, class name (string 140 plus heroClass), team name from
        // Tables.names and the slot's label; values stay empty for an empty slot.
        for (int i = 0; i < 4; i++) {
            String label = "";
            String value = "";
            switch (i) {
                case 0:
                    label = GameCanvas.getStringEntry(0, 145);
                    if (slots[selectedSlot].id != -1) {
                        value = "" + slots[selectedSlot].level;
                    }
                    break;
                case 1:
                    label = GameCanvas.getStringEntry(0, 146);
                    if (slots[selectedSlot].id != -1) {
                        value = GameCanvas.getStringEntry(0, 140 + slots[selectedSlot].heroClass);
                    }
                    break;
                case 2:
                    label = GameCanvas.getSecondaryString(307);
                    if (slots[selectedSlot].id != -1) {
                        value = Tables.names[slots[selectedSlot].team];
                    }
                    break;
                case 3:
                    label = GameCanvas.getSecondaryString(306);
                    if (slots[selectedSlot].id != -1) {
                        value = slots[selectedSlot].label;
                    }
                    break;
                default:
                    break;
            }
            MenuRenderer.drawField(graphics, LayoutConstants.slotX3[i], LayoutConstants.slotY3[i], 210, 32, 60, label, value,
                    false);
        }
    }

    /**
     * Leaves the character screens: it resets the game and selection, sends a final flagged
     * message while the connection is still open, switches to screen 5 and hides popups, and only
     * then closes and drops the connection, which lets the server list accept input again.
     */
    public static void stopSession() {
        GameScreen2.resetGame();
        cursor = 0;
        selectedSlot = 0;
        if (GameCanvas.activeConnection != null) {
            GameCanvas.activeConnection.sendFlagged(0, false);
        }
        GameScreen2.enterScreen(5);
        GameScreen2.hidePopup();
        if (GameCanvas.activeConnection != null) {
            GameCanvas.activeConnection.close();
            GameCanvas.activeConnection = null;
        }
    }

    /**
     * Builds a fresh preview unit from the current classIndex and appearance and replaces newUnit
     * with it, so paint never sees a half-built unit. Callers must set classIndex and appearance
     * first.
     */
    public static void createNewUnit() {
        HeroUnit preview = new HeroUnit();
        preview.init("NB", 1, (byte) classIndex, (byte) 0);
        preview.dir = appearance;
        preview.setParam(0, 6);
        preview.setParam(8, 1312);
        newUnit = preview;
    }

    /**
     * Draws the server list with the same cached-background scheme as paintSlots, reusing update's
     * scroll rule so drawn rows line up with touch rows.
     */
    private static void paintList(Graphics graphics) {
        if (GameCanvas.redrawState == 3) {
            MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 150));
            // Shift binds looser than minus, so this is (640 - width) >> 1, centring the box
            // horizontally.
            MenuRenderer.drawLabelBox(graphics, 640 - GameScreen2.currentFrame.getFrameWidth(6) >> 1, 50, 270, 33, "");
            GameCanvas.currentFrame.drawFrame(GameCanvas.screenGraphics, 4, 0, 0, 0);
            MenuRenderer.drawInfoPanel(GameScreen2.screenGraphics, 200, 90, 240, 210, false, null, true);
            GameCanvas.redrawState = 0;
        }
        graphics.drawImage(GameCanvas.screenImage, 0, 0, 0);
        TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
        TextRenderer.drawAligned(graphics, GameCanvas.getPrimaryString(236), 320, 57, 1);
        int first = 0;
        if (GameCanvas.listeners.size() > 9) {
            first = serverIndex <= 8 ? 0 : serverIndex - 9 + 1;
        }
        // Shows up to nine entries; a null entry leaves its row blank.
        for (int row = 0; row < 9 && row + first < GameCanvas.listeners.size(); row++) {
            if (GameCanvas.listeners.elementAt(row + first) != null) {
                if (row + first == serverIndex) {
                    // The highlight panel for row r sits at y 92 + 23 * r, so row 3 is at y 161;
                    // its text starts 2 pixels lower.
                    MenuRenderer.drawPanel(graphics, 203, 92 + row * 23, 234, 23, true);
                    TextRenderer.setGlyphColor(graphics, 15880461, -13032703, 4);
                } else {
                    TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
                }
                byte status = ((RecordEntry) GameScreen2.listeners.elementAt(row + first)).state;
                TextRenderer.draw(graphics, ((RecordEntry) GameScreen2.listeners.elementAt(row + first)).name, 206,
                        94 + row * 23);
                // The entry's state picks both the colour and the status label from the parallel
                // tables.
                TextRenderer.setGlyphColor(graphics, statusColors[status], -13032703, 4);
                TextRenderer.draw(graphics, GameCanvas.getPrimaryString(statusLabels[status]), 390, 94 + row * 23);
            }
        }
        int arrowHeight = GameCanvas.currentFrame.getFrameHeight(68);
        // The arrows advance their animation once per paint and are drawn at y 90 and y 300,
        // matching the tap areas in update.
        GameCanvas.scrollArrows.tick();
        GameCanvas.scrollArrows.paint(graphics, 640 - arrowHeight >> 1, 90, 2);
        GameCanvas.scrollArrows.paint(graphics, 640 - arrowHeight >> 1, 300, 0);
    }

    /**
     * Draws the option screen, rebuilding its background on every call rather than only when
     * redrawState is 3.
     */
    private static void paintChoice(Graphics graphics) {
        MenuRenderer.drawMessageBox(GameScreen2.screenGraphics, true, 2, 3, GameScreen2.getStringEntry(0, 150));
        GameCanvas.currentFrame.drawFrame(GameCanvas.screenGraphics, 6,
                640 - GameCanvas.currentFrame.getFrameWidth(6) >> 1, 50, 0);
        GameCanvas.currentFrame.drawFrame(GameCanvas.screenGraphics, 4, 0, 0, 0);
        MenuRenderer.drawInfoPanel(GameScreen2.screenGraphics, 170, 223, 300, 80, false, null, true);
        GameCanvas.redrawState = 0;
        graphics.drawImage(GameCanvas.screenImage, 0, 0, 0);
        TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
        TextRenderer.drawAligned(graphics, GameCanvas.getSecondaryString(310), 320, 57, 1);
        String[] labels = new String[GameCanvas.optionCount];
        int iconWidth = GameCanvas.currentFrame.getFrameWidth(218);
        int iconHeight = GameCanvas.currentFrame.getFrameHeight(218);
        if (optionBounds == null) {
            optionBounds = new int[GameCanvas.optionCount][4];
        }
        for (int i = 0; i < GameCanvas.optionCount; i++) {
            labels[i] = Tables.names[GameScreen2.saveData[i]];
            // Options are spaced iconWidth + 80 apart; with iconWidth 60, option 0 centres at x
            // 250 and option 1 at x 390.
            int centerX = 320 - iconWidth / 2 - 40 + i * (iconWidth + 80);
            // These bounds are {x, y, width, height}, filled here and read by the touch handling
            // in update for mode 19.
            optionBounds[i][0] = centerX - iconWidth / 2;
            optionBounds[i][1] = 97;
            optionBounds[i][2] = iconWidth;
            optionBounds[i][3] = iconHeight;
            TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
            // Each option's icon is frame 218 plus its saveData value, with the name centred under
            // it.
            GameCanvas.currentFrame.drawFrame(graphics, 218 + GameCanvas.saveData[i], centerX - iconWidth / 2, 97, 0);
            TextRenderer.drawAligned(graphics, labels[i], centerX, 97 + optionBounds[i][3], 33);
            if (optionIndex == i) {
                graphics.setColor(16772175);
                graphics.drawRect(optionBounds[i][0] - 2, optionBounds[i][1] - 2, optionBounds[i][2] + 4,
                        optionBounds[i][3] + 4);
            }
        }
        TextRenderer.setGlyphColor(graphics, -597591, -13032703, 4);
        // The description is string 324 plus the chosen option's saveData value.
        String description = GameCanvas.getStringEntry(0, GameCanvas.saveData[optionIndex] + 324);
        MenuRenderer.drawScrollingText(graphics, description, TextLayout.computeLines(description, 290), 175, 228, 290, 70,
                0, 3, 0, false);
    }

    /**
     * Returns the first entry whose level equals id, searching the main list before the secondary
     * list and skipping null entries; it returns null when the main list is null or no entry
     * matches.
     */
    public static RecordEntry findEntry(int id) {
        if (GameCanvas.listeners == null) {
            return null;
        }
        for (int i = 0; i < GameCanvas.listeners.size(); i++) {
            RecordEntry server = (RecordEntry) GameScreen2.listeners.elementAt(i);
            if (server != null && server.level == id) {
                return server;
            }
        }
        for (int i = 0; i < GameScreen2.secondaryListeners.size(); i++) {
            RecordEntry server = (RecordEntry) GameScreen2.secondaryListeners.elementAt(i);
            if (server != null && server.level == id) {
                return server;
            }
        }
        return null;
    }

    public static void connectTo(RecordEntry server) {
        if (server == null) {
            return;
        }
        currentServer = server;
        GameScreen2.userLabel = "socket://" + currentServer.title + ":" + Integer.toString(currentServer.count) + "";
        // serverId keeps the entry's level, the same key findEntry matches on.
        serverId = server.level;
        if (GameCanvas.proxyMode) {
            if (useSecondary) {
                GameScreen2.userLabel = "socket://" + currentServer.label + ":"
                        + Integer.toString(currentServer.score) + "";
            } else {
                GameScreen2.userLabel = "socket://" + currentServer.label + ":"
                        + Integer.toString(currentServer.score) + "";
            }
        }
        GameScreen2.activeConnection = new PacketDecoder();
        GameCanvas.activeConnection.open(GameCanvas.userLabel, true);
        uploadPending = true;
        GameScreen2.showPopup(7);
    }

    /**
     * Handles a tap on a menu item: the first tap moves cursor to it and requests a redraw, and a
     * tap on the item already under the cursor sets canSkip as a confirm.
     */
    private static void selectByIndex(int count, int skip) {
        int touched = GameScreen2.getTouchedItem(count, 0);
        // -1 means no item was touched this frame.
        if (touched == -1) {
            return;
        }
        // A second tap on the highlighted item confirms it
        if (cursor == touched) {
            GameCanvas.canSkip = true;
            return;
        }
        cursor = touched;
        GameCanvas.redrawState = 3;
    }
}
