/*
 * Runs the quick-slot setup screen: two columns of eight encoded slots, or in grid mode sixteen
 * numbered pet positions, beside a three-tab picker of pending pets, the shared goods grid imageA
 * and a fixed list of actions. openScreen must run first; it resets the cursor state and either
 * snapshots the slots or rebuilds the pet grid. After that, update reads one frame of input and
 * paint draws the same static state. update moves focus between the slots, the tab strip and the
 * list, and writes the picked entry into the selected slot. The screenState overlays show details
 * or a save/discard menu, which sends the slots to the connection or restores the snapshot.
 */
import javax.microedition.lcdui.Graphics;

public final class EquipMenu {

    /**
     * Width of the cursor clip that paint draws: 29 for one cell, or 87 while the tab strip has
     * focus.
     */
    private static int selectHeight = 0;

    /**
     * Selected slot, 0-15: slotIndex / 8 picks the column (the slots row, or the grid half) and
     * slotIndex % 8 picks the cell down that column.
     */
    private static int slotIndex = 0;

    /**
     * Focus: 0 on the slots, 1 on the tab strip, 2 on the current tab's list.
     */
    private static byte mode = 0;

    /**
     * 0 shows pending pets, 1 the goods grid imageA, 2 the action list; grid mode keeps it at 0.
     */
    private static int tabIndex = 0;
    /**
     * String keys of the three tab labels, passed to getStringEntry(0, ...).
     */
    private static int[] tabX = {30, 298, 230};

    /**
     * Overlay: 0 none, 1 the save/discard menu, 2 the goods dialog, 3 a pet description, 4 an
     * action description; -1 until openScreen runs.
     */
    private static int screenState = -1;

    static byte pageFlag = 0;

    /**
     * Sprite frame for each action index. labelKeys and descKeys are parallel to it, so all three
     * must keep the same length and order.
     */
    static final int[] itemIds = {
            28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 47, 52, 53
    };

    private static int[] labelKeys = {
            328, 330, 332, 334, 336, 338, 340, 342, 344, 346, 348, 350, 352, 354, 356, 358, 360, 362, 364
    };

    private static int[] descKeys = {
            329, 331, 333, 335, 337, 339, 341, 343, 345, 347, 349, 351, 353, 355, 357, 359, 361, 363, 365
    };

    /**
     * Maps a list position on tab 2 to an action index. A negative entry hides the label and
     * blocks assignment; as given, the mapping is the identity.
     */
    private static int[] slotIndexes = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18
    };

    /**
     * Set by openScreen: when true, the screen edits the 16-position pet grid instead of the slot
     * rows.
     */
    private static boolean gridMode = false;

    /**
     * One entry per position: 0x80000000 | pet id, or 0 for empty.
     */
    private static int[] gridSlots;

    // Slot values: 0x80000000 | pet id, 0x40000000 | owner << 16 | goods id, 0x20000000 | action index
    static int[][] slots = new int[2][8];
    /**
     * Copy of slots taken when the screen opens in slot mode; it is copied back on discard.
     */
    private static int[][] savedSlots = new int[2][8];

    /**
     * Selected row of the save/discard menu.
     */
    private static int menuIndex = 0;

    /**
     * Selected entry in the current tab's list. On tab 1 it mirrors imageA's cursor.
     */
    private static int listIndex;

    /**
     * Options of the save/discard menu, in this order: index 0 saves, index 1 discards. The
     * strings are fetched once, when the class loads.
     */
    private static String[] menuLabels = {
            GameScreen2.getSecondaryString(1191), GameScreen2.getSecondaryString(1192)
    };

    /**
     * Goods grid created by openScreen in slot mode. It is used only to find units for count
     * updates.
     */
    private static ItemGrid popup;

    /**
     * Dispatches an action index to its effect. Types 8 to 11, negative types and types above 18
     * have no case and do nothing. Cases 12, 13, 14 and 17 flip or cycle shared values that
     * paintSlotRow reads back to shade the matching action slot, so changing a case's state here
     * also changes how that slot looks.
     */
    static void handleMenuAction(int type) {
        switch (type) {
            case 0:
                GameScreen2.replaceState(57);
                break;
            case 1:
                GameScreen2.showLoadingError();
                break;
            case 2:
                GameScreen2.replaceState(61);
                break;
            case 3:
                GameScreen2.openScreen(1, true);
                break;
            case 4:
                Settings2.setMode((byte) 0);
                GameScreen2.pushState(81);
                break;
            case 5:
                GameScreen2.resetInput2();
                GameScreen2.activeConnection.sendCommand((byte) 2, 0, Settings2.values[1]);
                GameScreen2.showPopupDefault();
                break;
            case 6:
                GameScreen2.openScreen(0, true);
                break;
            case 7:
                Settings2.setMode((byte) 2);
                GameScreen2.pushState(81);
                break;
            case 13:
                // Cycles 0, 1, 2, 0: from 2 the increment gives 3, which wraps to 0. The new value
                // is sent before the message is picked, and strings 178 to 180 match the three
                // values. paintSlotRow draws value 0 as a full overlay, 1 as half and 2 as none.
                Tables.version++;
                if (Tables.version >= 3) {
                    Tables.version = 0;
                }
                GameScreen2.activeConnection.sendSettings();
                String str = "";
                switch (Tables.version) {
                    case 0:
                        str = GameScreen2.getSecondaryString(178);
                        break;
                    case 1:
                        str = GameScreen2.getSecondaryString(179);
                        break;
                    case 2:
                        str = GameScreen2.getSecondaryString(180);
                        break;
                }
                GameScreen2.showMessage(str);
                break;
            case 16:
                GameScreen2.showNoTargetHint();
                break;
            case 14:
                // Flips the flag locally only, with no message or send; paintSlotRow draws action
                // 14 fully shaded while the flag is false.
                GameScreen2.flagU = !GameScreen2.flagU;
                break;
            case 15:
                GameScreen2.activeConnection.sendRequest(10090);
                break;
            case 17:
                // Unlike case 14, this toggle is announced with one of two messages and sent to
                // the connection; action 17 is drawn shaded while the flag is false.
                GameScreen2.active2 = !GameScreen2.active2;
                if (GameScreen2.active2) {
                    GameScreen2.showMessage(GameScreen2.getSecondaryString(1189));
                } else {
                    GameScreen2.showMessage(GameScreen2.getSecondaryString(1190));
                }
                GameScreen2.activeConnection.sendToggle(GameScreen2.active2);
                break;
            case 18:
                int num = 18;
                // The number sent is this case's own index, 18.
                GameScreen2.activeConnection.sendAction(num);
                break;
            case 12:
                // The same 0, 1, 2 cycle as case 13, with strings 1186 to 1188. The slot shading
                // runs the other way: 0 shows none, 1 half, 2 full.
                HeroUnit.autoMode++;
                if (HeroUnit.autoMode >= 3) {
                    HeroUnit.autoMode = 0;
                }
                String str2 = "";
                switch (HeroUnit.autoMode) {
                    case 0:
                        str2 = GameScreen2.getSecondaryString(1186);
                        break;
                    case 1:
                        str2 = GameScreen2.getSecondaryString(1187);
                        break;
                    case 2:
                        str2 = GameScreen2.getSecondaryString(1188);
                        break;
                }
                GameScreen2.showMessage(str2);
                break;
        }
    }

    /**
     * Each construction rewrites the shared static slots with the defaults, which discards any
     * edits held there.
     */
    public EquipMenu() {
        initSlots();
    }

    private static void initSlots() {
        // Fills both rows with -1 (empty) first, so any entry not set below stays empty; slot
        // [0][0] ends as -1.
        for (int i = 0; i < 8; i++) {
            slots[0][i] = -1;
            slots[1][i] = -1;
        }
        slots[0][0] = -1;

        slots[0][1] = 0x400003E9;
        slots[0][2] = 0x400003EE;
        slots[0][3] = 0x20000006;
        // The only pet default. Its id comes from Pet.getTierOffset() at the time of the call,
        // tagged with the pet bit.
        slots[0][4] = 0x80000000 | Pet.getTierOffset();
        slots[0][5] = 0x20000000;
        slots[0][6] = 0x2000000D;
        slots[0][7] = 0x40007160;

        slots[1][0] = 0x20000002;
        slots[1][1] = 0x20000007;
        slots[1][2] = 0x20000004;
        slots[1][3] = 0x20000005;
        slots[1][4] = 0x20000006;
        slots[1][5] = 0x20000000;
        slots[1][6] = 0x2000000E;
        slots[1][7] = 0x20000001;
    }

    /**
     * The argument is not read; this overload always opens with the panel layout set and grid mode
     * off.
     */
    public static void openScreen(boolean reset) {
        openScreen(true, false);
    }

    /**
     * Resets the cursor state on each open. anim moves and sizes the shared goods grid imageA and
     * makes it the active panel. grid chooses between the sixteen-position pet grid, rebuilt from
     * Pet.items, and the two slot rows, whose contents are snapshotted so the discard option can
     * restore them.
     */
    public static void openScreen(boolean anim, boolean grid) {
        if (anim) {
            GameScreen2.imageA.setLayout(
                    2, 14,
                    110, 236
            );
            GameScreen2.imageA.hasFrame = false;
            GameScreen2.activePanel2 = GameScreen2.imageA;
        }
        // State 0 is the plain screen with no overlay; setState also asks for a full redraw.
        setState(0);
        slotIndex = 0;
        mode = 0;
        tabIndex = 0;
        listIndex = 0;
        selectHeight = 29;
        if (grid) {
            // A new array on each open, so positions the loop below does not fill hold 0, which
            // paint and update treat as empty.
            gridSlots = new int[16];
            tabIndex = 0;
            gridMode = true;
            for (int i = 0; i < Pet.items.size(); i++) {
                Pet pet;
                // Only pets that are flagged and not available are placed, at position getCount()
                // - 1, so a count of 3 lands in gridSlots[2]. A later pet with the same count
                // overwrites an earlier one.
                if ((pet = (Pet) Pet.items.elementAt(i)) != null && !pet.isAvailable()
                        && pet.isFlagged()
                        && pet.getCount() <= gridSlots.length) {
                    gridSlots[pet.getCount() - 1] = 0x80000000 | pet.id;
                }
            }
        } else {
            gridMode = false;
            // Taken before any edit. Case 1 of update copies it back when the menu's second option
            // is chosen.
            for (int i = 0; i < 8; i++) {
                savedSlots[0][i] = slots[0][i];
                savedSlots[1][i] = slots[1][i];
            }
            // Built only in slot mode, so updateCount and updatePopupSlot do nothing until the
            // screen has been opened without grid.
            popup = new ItemGrid(
                    0, 16,
                    0
            );
            popup.setLayout(
                    5, 8,
                    294, 127
            );
        }
    }

    /**
     * Each state change sets redrawState to 3, so an overlay appears or vanishes on the next
     * paint.
     */
    private static void setState(int type) {
        screenState = type;
        GameScreen2.redrawState = 3;
    }

    /**
     * Draws from the static state. It changes nothing except tabIndex, which it forces to 0 in
     * grid mode, and imageA's layout on tab 1. The order matters: backgrounds, slots and list come
     * first, then the dimming of the inactive half, the labels and the cursor clip, and last the
     * screenState overlay, which must sit on top.
     */
    public static void paint(Graphics g) {
        int y;
        int v;
        if (gridMode) {
            tabIndex = 0;
            MenuRenderer.drawTitle(g, -1, 38, GameScreen2.getSecondaryString(1193));
        } else {
            MenuRenderer.drawTitle(g, -1, 38, GameScreen2.getAltString(1193));
        }
        // The tab strip frame index follows tabIndex, from 52 to 54.
        GameScreen2.currentFrame.drawFrame(g, 52 + tabIndex, 0, 202, 0);
        GameScreen2.currentFrame.drawFrame(g, 4, 0, 0, 0);
        // Centres the frame within 640 pixels. Subtraction binds tighter than the shift, so a
        // frame 400 wide lands at (640 - 400) >> 1 = 120.
        GameScreen2.currentFrame.drawFrame(g, 6, 640 - GameScreen2.currentFrame.frameWidth(6) >> 1, 57, 0);
        TextRenderer.setGlyphColor(g, 16773329, 16773329, -1);
        GameScreen2.currentFrame.drawFrame(g, 6, 640 - GameScreen2.currentFrame.frameWidth(6) >> 1, 142, 0);
        if (gridMode) {
            MenuRenderer.drawGridItems(g, 564, 70, 0, 8, 2, -1);
            // Positions 0-7 fill the left column and 8-15 the column 29 pixels to its right, each
            // 29 pixels down. Position 10 draws at x 596, y 70 + 2 * 29 + 3 = 131. Each position
            // gets its 1-based number, whether or not a pet sits there.
            for (int i = 0; i < gridSlots.length; i++) {
                y = 70 + i % 8 * 29 + 3;
                int x = 567;
                if (i > 7) {
                    x += 29;
                }
                int id;
                Pet pet;
                // A 0, from duplicate clearing or an unfilled position, fails the pet-bit test, so
                // only the number is drawn.
                if ((gridSlots[i] & 0x80000000) != 0
                        && (pet = Pet.findById(id = gridSlots[i] & 0x0FFF_FFFF)) != null) {
                    pet.draw(g, x, y, false);
                }
                TextRenderer.setCharset(2);
                TextRenderer.drawAligned(g, (i + 1) + "", x, y, 0);
                TextRenderer.setMode((byte) 1);
            }
        } else {
            // Row 0 sits at 606 minus frame 191's width minus 4, to the left of row 1 at 604. Both
            // use 35-pixel steps and no time overlay.
            paintSlotRow(g, slots[0], 606 - GameScreen2.currentFrame.frameWidth(191) - 4, 33, 35, null, 0, 0, false);
            paintSlotRow(g, slots[1], 604, 33, 35, null, 0, 0, false);
            GameScreen2.currentFrame.drawFrame(g, 57, 695, 412, 0);
        }
        // Tab 1 draws the goods grid itself; the other tabs share a 14-by-2 backdrop that the code
        // below fills.
        if (tabIndex == 1) {
            GameScreen2.imageA.setLayout(
                    2, 14,
                    117, 236
            );
            GameScreen2.imageA.paint(g);
        } else {
            MenuRenderer.drawGridItems(g, 117, 236, 0, 2, 14, -1);

            if (tabIndex == 0) {
                if (Pet.getPending() != null) {
                    // Pending pets fill 14 per row in 29-pixel cells. Entry 15 sits at column 1,
                    // row 1, so x = 119 + 29 + 1 = 149 and y = 238 + 29 + 1 = 268.
                    for (int i = 0; i < Pet.getPending().size(); i++) {
                        Pet pet;
                        if ((pet = (Pet) Pet.getPending().elementAt(i)) != null) {
                            GameScreen2.paintSprite(
                                    ImageCache.getSprite(25), g,
                                    pet.image,
                                    14 + 105 + i % 14 * 29 + 1, 236 + 2 + i / 14 * 29 + 1,
                                    0
                            );
                        }
                    }
                }
            } else {
                if (tabIndex == 2) {
                    // v is the row of the selected entry. Paging happens only when length / 14 >
                    // 1. With the 19 entries above, 19 / 14 is 1, so entries 0 to 18 all draw, as
                    // a row of 14 and a row of 5.
                    v = listIndex / 14;
                    int start = 0;
                    int end = slotIndexes.length;
                    if (slotIndexes.length / 14 > 1) {
                        end = (v - 1) * 14 + 28;
                        start = (v - 1) * 14;
                        if (start < 0) {
                            start = 0;
                        }
                        if (end > slotIndexes.length) {
                            end = slotIndexes.length;
                        }
                        // When paging, two rows show at a time: the first two rows for row 0, a
                        // window starting one row above the selection for row 1, and the last two
                        // full rows from row 2 on.
                        if (v == 0) {
                            start = 0;
                            end = 28;
                        } else if (v >= 2) {
                            start = (slotIndexes.length / 14 - 2) * 14;
                        }
                    }
                    for (int i = start; i < end; i++) {
                        // Positions are taken relative to start, so the first shown entry always
                        // sits in the top-left cell.
                        GameScreen2.paintSprite(
                                ImageCache.getSprite(25), g,
                                itemIds[i], 105 + 14 + (i - start) % 14 * 29 + 1, 236 + 2 + (i - start) / 14 * 29 + 1,
                                0
                        );
                    }
                }
            }
        }
        // Tab labels sit 87 pixels apart from x 233; only the current tab gets the highlight
        // colours.
        for (int i = 0; i < 3; i++) {
            if (i == tabIndex) {
                TextRenderer.setGlyphColor(g, -9080, -13032703, 4);
            } else {
                TextRenderer.setGlyphColor(g, 6902561, -13032703, -1);
            }
            TextRenderer.drawAligned(g, GameScreen2.getStringEntry(0, tabX[i]), 233 + i * 87, 210, 1);
        }
        TextRenderer.setGlyphColor(g, 16179625, -13032703, -1);
        TextRenderer.drawAligned(g, GameScreen2.getSecondaryString(1194), 320, 120, 1);
        // Outside mode 0 the slot column is inactive. The selected slot gets a corner marker and
        // each of the other 15 cells is dimmed, with the spacing of the layout in use: 29 both
        // ways in the grid, 38 across and 35 down for the slot rows.
        if (mode != 0) {
            if (gridMode) {
                GameScreen2.drawCornerButton(
                        g,
                        565 + slotIndex / 8 * 29 + 1 - 3, 38 + 32 + slotIndex % 8 * 29 + 1 - 2,
                        29, 29, false
                );
            } else {
                GameScreen2.drawCornerButton(
                        g,
                        565 + slotIndex / 8 * 38 + 1 - 3, 38 + 3 + slotIndex % 8 * 35 + 1 - 2,
                        29, 29, false
                );
            }
            for (int i = 0; i < 16; i++) {
                GameCanvas.fillPattern(0x80000000);
                if (i != slotIndex) {
                    if (gridMode) {
                        GameCanvas.fillTiled(g, 565 + i / 8 * 29, 38 + 32 + i % 8 * 29, 29, 29);
                    } else {
                        GameCanvas.fillTiled(g, 565 + i / 8 * 38, 38 + 3 + i % 8 * 35, 26, 26);
                    }
                }
            }
        } else {
            // In mode 0 the list area is dimmed instead.
            GameCanvas.fillPattern(0x80000000);
            GameCanvas.fillTiled(g, 105 + 2, 236 - 2, 424, 61);
        }

        GameScreen2.currentFrame.drawFrame(g, 90, 0, 0, 0);
        TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
        TextRenderer.drawAligned(
                g, GameScreen2.getSecondaryString(703),
                320, 360 - GameScreen2.currentFrame.frameHeight(90) / 2,
                3
        );
        TextRenderer.setGlyphColor(g, 16179625, 16179625, -1);
        // In mode 0 the name of the slot under the cursor is written above the panels: a pet's
        // name, a goods unit's name or an action's label.
        if (mode == 0) {
            String txt = "";
            // Read from the slot rows first, then replaced by the grid entry in grid mode.
            // slotIndex / 8 picks the row array and slotIndex % 8 the entry, so slot 11 is
            // slots[1][3].
            int id = slots[slotIndex / 8][slotIndex % 8];
            if (gridMode) {
                id = gridSlots[slotIndex];
            }
            if (id != -1 && id != 0) {
                if ((id & 0x80000000) != 0) {
                    int petId;
                    Pet pet;
                    if ((pet = Pet.findById(petId = id & 0x0FFF_FFFF)) != null) {
                        txt = pet.name;
                    }
                } else if ((id & 0x40000000) != 0) {
                    // Bits 16-27 hold a position in imageA and the low 16 bits hold the goods id.
                    // The position is tried first. If it is empty or now holds a different id, the
                    // unit is searched by id, so an item that has moved is still found.
                    int x = (id >> 16) & 0xFFF;
                    int goodsId = id & 0xFFFF;
                    Unit unit;
                    if ((unit = GameScreen2.imageA.getSlot(x)) == null
                            || goodsId != unit.id) {
                        unit = GameScreen2.imageA.findGoodsById(goodsId);
                    }
                    if (unit != null) {
                        txt = unit.name;
                    }
                } else if ((id & 0x20000000) != 0) {
                    // An action entry's low 28 bits index slotIndexes; an index out of range or a
                    // negative mapping leaves the text empty.
                    int index = id & 0x0FFF_FFFF;
                    if (index < slotIndexes.length) {
                        if (slotIndexes[index] >= 0) {
                            txt = GameScreen2.getStringEntry(0, labelKeys[slotIndexes[index]]);
                        }
                    }
                }
                TextRenderer.drawAligned(GameCanvas.currentGraphics, txt, 320, 65, 1);
            }
        }

        // The ticker shows the entry under listIndex for the current tab. listIndex can run past
        // the list's end, and the size checks then give an empty string. Tab 1 uses ItemGrid's tip
        // text instead.
        String s = "";
        switch (tabIndex) {
            case 0:
                Pet pet;
                if (Pet.getPending() != null
                        && listIndex < Pet.getPending().size()
                        && (pet = (Pet) Pet.getPending().elementAt(listIndex)) != null
                        && pet.name != null) {
                    s = pet.name;
                }

                break;
            case 1:
                s = ItemGrid.tipText;

                break;
            case 2:
                if (listIndex < slotIndexes.length) {
                    if (slotIndexes[listIndex] >= 0) {
                        s = GameScreen2.getStringEntry(0, labelKeys[slotIndexes[listIndex]]);
                    }
                }
                break;
        }
        MenuRenderer.drawTickerLabel(
                g,
                s,
                TextRenderer.measure(s),
                461 - 280, 280 - 131,
                277, 21
        );

        // The clip is drawn at the cursor position that update sets through setScrollOffset. It is
        // skipped in mode 1; in the other modes selectHeight is 29, one cell.
        if (mode != 1) {
            GameScreen2.setClipRect(g, GameScreen2.cursorX, GameScreen2.cursorY, selectHeight, 29);
        }

        // Overlays for states 1 to 4 draw last, over everything; state 0 returns with none.
        switch (screenState) {
            case 0:
                return;

            case 1:
                MenuRenderer.drawMenu(
                        g,
                        GameScreen2.getSecondaryString(1198),
                        menuLabels, menuIndex,
                        180,
                        true,
                        GameScreen2.getSecondaryString(232),
                        true
                );

                return;

            case 2:
                ItemGrid.drawDialog(g, 0, 0, -1, true);
                return;

            case 3:
                MenuRenderer.drawPanel(g, 105 + 2, 240 - 180,
                        424 + 2, 240,
                        false, null, true
                );
                // The pet comes from the selected slot in mode 0 or from the pending list in mode
                // 2; update enters state 3 only after finding the pet. While its label is null,
                // string 537 is shown and the description is requested from the connection on each
                // paint.
                v = 0;
                if (mode == 0) {
                    v = slots[slotIndex / 8][slotIndex % 8] & 0x0FFF_FFFF;
                    if (gridMode) {
                        v = gridSlots[slotIndex] & 0x0FFF_FFFF;
                    }
                } else if (mode == 2) {
                    if (tabIndex == 0) {
                        v = ((Pet) Pet.getPending().elementAt(listIndex)).id;
                    }
                }
                Pet pet = Pet.findById(v);
                String text = GameScreen2.getSecondaryString(537);
                if (pet.label != null) {
                    text = pet.label;
                } else {
                    GameScreen2.activeConnection.requestDescription(0, pet.id);
                }

                TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
                MenuRenderer.drawScrollingText(
                        g,
                        text,
                        TextLayout.computeLines(text, 424 - 8),
                        105 + 7, 60 + 5,
                        424 - 8, 230,
                        0,
                        15,
                        16,
                        false
                );

                return;

            case 4:
                MenuRenderer.drawPanel(g, 105 + 2, 240 - 150,
                        424 + 2, 180,
                        false, null, true
                );
                // The action index picks the description key: the slot's low 28 bits in mode 0, or
                // the mapped list entry on tab 2 in mode 2. Both index descKeys the same way
                // labelKeys is indexed.
                v = 0;
                if (mode == 0) {
                    v = slots[slotIndex / 8][slotIndex % 8] & 0x0FFF_FFFF;
                } else if (mode == 2) {
                    if (tabIndex == 2) {
                        v = slotIndexes[listIndex];
                    }
                }
                text = GameScreen2.getStringEntry(0, descKeys[v]);
                TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
                MenuRenderer.drawScrollingText(
                        g,
                        text,
                        TextLayout.computeLines(text, 424 - 8),
                        105 + 7, 90 + 5,
                        426, 170,
                        0,
                        11,
                        16,
                        false
                );

                break;
        }
    }

    /**
     * Reads one frame of input for the current screenState. In state 0, pointer hits move the
     * cursor first, and a hit on what is already selected sets canSkip, which the confirm checks
     * below accept. Key bits are then tested in if-else chains, so only the first matching input
     * in a chain acts.
     */
    public static void update() {
        int result = -1;

        switch (screenState) {
            case 0:
                if (mode == 0) {
                    int[][] leftRects, rightRects;
                    // Cells per column: 8 in either layout, since the grid has 16 positions.
                    int len = gridMode ? gridSlots.length >> 1 : 8;
                    if (gridMode) {
                        leftRects = GameScreen2.buildColumnLeft(
                                len,
                                565,
                                38 + 32,
                                29, 29, 0
                        );

                        rightRects = GameScreen2.buildColumnLeft(
                                len,
                                594,
                                38 + 32,
                                29, 29, 0
                        );
                    } else {
                        leftRects = GameScreen2.buildColumnLeft(
                                len,
                                560,
                                36,
                                36, 36, -1
                        );

                        rightRects = GameScreen2.buildColumnLeft(
                                len,
                                596,
                                36,
                                36, 36, -1
                        );
                    }
                    // Cleared first, so only a tap on the already selected slot during this frame
                    // sets it.
                    GameScreen2.canSkip = false;
                    // The right column is only tested when no left slot was hit
                    boolean found = false;
                    // Left-column hits give indices 0-7 and right-column hits give 8-15 (i + len),
                    // matching the slotIndex / 8 column split used when drawing.
                    for (int i = 0; i < len; i++) {
                        if (GameScreen2.hitTestPointerRect(leftRects[i])) {
                            if (slotIndex == i) {
                                GameScreen2.canSkip = true;
                            } else {
                                slotIndex = i;
                            }
                            GameScreen2.redrawState = 3;
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        for (int i = 0; i < len; i++) {
                            if (GameScreen2.hitTestPointerRect(rightRects[i])) {
                                if (slotIndex == i + len) {
                                    GameScreen2.canSkip = true;
                                } else {
                                    slotIndex = i + len;
                                }
                                GameScreen2.redrawState = 3;
                                break;
                            }
                        }
                    }
                } else if (tabIndex == 1) {
                    int x = GameScreen2.imageA.originX;
                    int y = GameScreen2.imageA.originY;
                    if (GameScreen2.hitTestCursorRect(
                            x, y,
                            29 * GameScreen2.imageA.columns, 29 * GameScreen2.imageA.rows
                    )) {
                        // Finds the grid cell from the pointer offset in 29-pixel cells, and the
                        // index adds the rows scrolled off the top. With 14 columns, scrollRow 2,
                        // row 1 and column 3 give 28 + 14 + 3 = 45, kept only if it is below
                        // slotCount. The tip is refreshed even when the index is rejected.
                        int row = (GameScreen2.pointerY - y) / 29;
                        int col = (GameScreen2.pointerX - x) / 29;
                        int index;
                        if ((index = GameScreen2.imageA.scrollRow * GameScreen2.imageA.columns + row * GameScreen2.imageA.columns + col)
                                <= GameScreen2.imageA.slotCount - 1) {
                            if (GameScreen2.imageA.cursor == index) {
                                GameScreen2.canSkip = true;
                            } else {
                                GameScreen2.imageA.cursor = index;
                            }
                        }
                        GameScreen2.imageA.refreshTip();
                        GameScreen2.redrawState = 3;
                    }
                } else {
                    if (GameScreen2.hitTestCursorRect(
                            14 + 105, 236 + 2,
                            406, 58
                    )) {
                        // Row and column of the 14-wide list in 29-pixel cells: a tap 96 pixels
                        // right and 35 pixels down gives row 1, column 3, index 17.
                        int index = (GameScreen2.pointerY - (236 + 2)) / 29 * 14
                                + (GameScreen2.pointerX - (105 + 14)) / 29;
                        // When tab 2 pages, the visible window starts one row above the selection,
                        // so the tapped index is shifted by the same amount, and by one row less
                        // on the last page.
                        if (tabIndex == 2
                                && slotIndexes.length / 14 > 1
                                && listIndex >= 28) {
                            index += (listIndex / 14 - 1) * 14;
                            if (listIndex / 14 == slotIndexes.length / 14) {
                                index -= 14;
                            }
                        }
                        // The index is not checked against the list length here; paint and the
                        // confirm path test it before use.
                        if (listIndex == index) {
                            GameScreen2.canSkip = true;
                        } else {
                            listIndex = index;
                        }
                        GameScreen2.redrawState = 3;
                    }
                }

                int[][] tabRects = null;
                // Three hit rectangles across the tab strip. In grid mode a hit leaves tab 0
                // selected.
                tabRects = GameScreen2.buildRow(
                        3,
                        318 - 220 + 76,
                        240 - 36,
                        65 + 32, 28, 1
                );

                for (int i = 0; i < 3; i++) {
                    if (GameScreen2.hitTestPointerRect(tabRects[i])) {
                        if (tabIndex != i) {
                            if (gridMode) {
                                tabIndex = 0;
                            } else {
                                tabIndex = i;
                            }
                            GameScreen2.redrawState = 3;
                        }
                        break;
                    }
                }
                // Bits 2048 and 1024 cycle the tabs backwards and forwards with wrap-around and
                // restart the list at 0; grid mode ignores both.
                if (GameScreen2.canAct(2048)
                        && !gridMode) {
                    listIndex = 0;
                    if (--tabIndex < 0) {
                        tabIndex = 2;
                    }
                    GameScreen2.redrawState = 3;
                } else if (GameScreen2.canAct(1024)
                        && !gridMode) {
                    listIndex = 0;
                    if (++tabIndex > 2) {
                        tabIndex = 0;
                    }
                    GameScreen2.redrawState = 3;
                } else if (GameScreen2.canAct(1)) {
                    if (gridMode) {
                        tabIndex = 0;
                    }
                    if (mode == 0) {
                        result = slots[slotIndex / 8][slotIndex % 8];
                        if (gridMode) {
                            result = gridSlots[slotIndex];
                        }
                        if (result == -1 || result == 0) {
                            break;
                        }
                        if ((result & 0x80000000) != 0) {
                            int petId;
                            Pet pet;
                            if ((pet = Pet.findById(
                                    petId = result & 0x0FFF_FFFF)) != null) {
                                setState(3);
                                break;
                            }
                        } else if ((result & 0x40000000) != 0) {
                            int x = (result >> 16) & 0xFFF;
                            int goodsId = result & 0xFFFF;
                            Unit unit;
                            if ((unit = GameScreen2.imageA.getSlot(x)) == null
                                    || goodsId != unit.id) {
                                unit = GameScreen2.imageA.findGoodsById(goodsId);
                            }
                            // Set even when the lookup fails, in which case it becomes null.
                            ItemGrid.selectedGoods = unit;
                            if (unit != null) {
                                ItemGrid.openSimpleDialog(false, null, null);
                                setState(2);
                                break;
                            }
                        } else if ((result & 0x20000000) != 0) {
                            setState(4);
                            break;
                        }
                    } else if (mode == 2) {
                        if (tabIndex == 1) {
                            if (ItemGrid.selectedGoods != null) {
                                ItemGrid.openSimpleDialog(false, null, null);
                                setState(2);
                                break;
                            }
                        } else if (tabIndex == 0) {
                            Pet pet;
                            if (Pet.getPending() != null
                                    && listIndex < Pet.getPending().size()
                                    && (pet = (Pet) Pet.getPending().elementAt(listIndex)) != null) {
                                setState(3);
                                break;
                            }
                        } else if (tabIndex == 2) {
                            if (listIndex < slotIndexes.length) {
                                setState(4);
                                break;
                            }
                        }
                    }
                    break;
                }
                // Mode 0 moves slotIndex over the 16 slots. Bits 1<<12 and 1<<13 jump 8 to the
                // other column and do nothing at an edge. Bits 1<<14 and 1<<15 step by one and
                // clamp at 0 and 15, so a step of one from 7 reaches 8, the top of the second
                // column.
                if (mode == 0) {
                    selectHeight = 29;
                    if (GameScreen2.canAct(1 << 12)) {
                        if (slotIndex - 8 >= 0) {
                            slotIndex -= 8;
                        }
                    } else if (GameScreen2.canAct(1 << 13)) {
                        if (slotIndex + 8 < 16) {
                            slotIndex += 8;
                        }
                    } else if (GameScreen2.canAct(1 << 14)) {
                        if (--slotIndex < 0) {
                            slotIndex = 0;
                        }
                    } else if (GameScreen2.canAct(1 << 15)) {
                        if (++slotIndex >= 16) {
                            slotIndex = 15;
                        }
                    } else if (GameScreen2.canAct(1 << 16)
                            || GameScreen2.canSkip) {
                        mode = 2;
                        listIndex = 0;
                        GameScreen2.canSkip = false;
                        GameScreen2.redrawState = 3;
                        if (tabIndex == 1) {
                            GameScreen2.imageA.refreshTip();
                            selectHeight = 29;
                            break;
                        }
                    } else if (GameScreen2.canAct(1 << 18)) {
                        GameScreen2.redrawState = 3;
                        setState(1);
                        menuIndex = 0;
                    }
                    // Uses the same cell formulas as paint's corner marker, so the clip and the
                    // marker stay over the selected slot.
                    if (gridMode) {
                        GameScreen2.setScrollOffset(
                                565 + slotIndex / 8 * 29 + 1 - 3, 38 + 32 + slotIndex % 8 * 29 + 1 - 2
                        );
                    } else {
                        GameScreen2.setScrollOffset(
                                565 + slotIndex / 8 * 38 + 1 - 3, 38 + 3 + slotIndex % 8 * 35 + 1 - 2
                        );
                    }
                } else if (mode == 1) {
                    // Mode 1 selects a tab, and the cursor position moves 87 pixels per tab: tab 1
                    // gives 233 - 1 - 43 + 87 = 276. 1<<15 enters the list, and 1<<18 returns to
                    // the slots with listIndex set to slotIndex.
                    selectHeight = 87;
                    if (GameScreen2.canAct(1 << 12)) {
                        if (--tabIndex < 0) {
                            tabIndex = 2;
                        }
                        GameScreen2.redrawState = 3;
                    } else if (GameScreen2.canAct(1 << 13)) {
                        if (++tabIndex > 2) {
                            tabIndex = 0;
                        }
                        GameScreen2.redrawState = 3;
                    } else if (GameScreen2.canAct(1 << 15)) {
                        mode = 2;
                        listIndex = 0;
                        if (tabIndex == 1) {
                            GameScreen2.imageA.refreshTip();
                            selectHeight = 29;
                            break;
                        }
                    } else if (GameScreen2.canAct(1 << 18)) {
                        mode = 0;
                        listIndex = slotIndex;
                        GameScreen2.redrawState = 3;
                        break;
                    }
                    GameScreen2.setScrollOffset(
                            233 - tabIndex - (selectHeight >> 1) + tabIndex * 87, 205
                    );
                } else if (mode == 2) {
                    selectHeight = 29;
                    // 1<<14 on the first list row (entries 0-13) leaves the list: to the tab
                    // strip, or straight back to the slots in grid mode, where the tab is fixed.
                    if (GameScreen2.canAct(1 << 14)
                            && listIndex < 14) {
                        if (gridMode) {
                            mode = 0;
                        } else {
                            mode = 1;
                        }
                        GameScreen2.redrawState = 3;
                        break;
                    }
                    // Confirm writes the list entry into the selected slot. On tab 1 a unit with
                    // flag 1 or 128 is refused with message 1196, and the list stays open.
                    // Otherwise the entry packs the unit's position from bit 16 up and its id in
                    // the low 16 bits, the layout the slot readers decode with (x >> 16) & 0xFFF.
                    if (GameScreen2.canAct(1 << 16)
                            || GameScreen2.canSkip) {
                        int assigned = 0;
                        if (tabIndex == 1) {
                            Unit unit;
                            if ((unit = GameScreen2.imageA.getSlot(listIndex)) != null) {
                                boolean hasFirstFlag = unit == null || unit.hasFlag((short) 1);
                                boolean hasSecondFlag = unit == null || unit.hasFlag((short) 128);
                                if (hasFirstFlag || hasSecondFlag) {
                                    GameScreen2.showToast(GameScreen2.getSecondaryString(1196));
                                    break;
                                }
                                assigned = 1;
                                slots[slotIndex / 8][slotIndex % 8] =
                                        0x40000000 | (unit.slot << 16) | unit.id;
                            }
                        } else if (tabIndex == 0) {
                            // In grid mode, pet 3001 and available pets are refused with message
                            // 1197. After placing a pet, every other position holding the same
                            // entry is cleared to 0, so a pet is placed at most once; the slot
                            // rows have no such check.
                            Pet pet;
                            if (listIndex >= 0
                                    && (Pet.getPending() != null && listIndex < Pet.getPending().size())
                                    && (pet = (Pet) Pet.getPending().elementAt(listIndex)) != null) {
                                assigned = 1;
                                if (gridMode) {
                                    if (pet.id == 3001 || pet.isAvailable()) {
                                        GameScreen2.showToast(GameScreen2.getSecondaryString(1197));
                                        break;
                                    }
                                    gridSlots[slotIndex] = 0x80000000 | pet.id;
                                    for (int i = 0; i < gridSlots.length; i++) {
                                        if (i != slotIndex
                                                && gridSlots[i] == gridSlots[slotIndex]) {
                                            gridSlots[i] = 0;
                                        }
                                    }
                                } else {
                                    slots[slotIndex / 8][slotIndex % 8] =
                                            0x80000000 | pet.id;
                                }
                            }
                        } else if (tabIndex == 2) {
                            // Stores the mapped action index and skips negative mappings.
                            if (listIndex >= 0
                                    && listIndex < slotIndexes.length) {
                                if (slotIndexes[listIndex] >= 0) {
                                    assigned = 1;
                                    slots[slotIndex / 8][slotIndex % 8] =
                                            0x20000000 | slotIndexes[listIndex];
                                }
                            }
                        }
                        // Only a successful write returns focus to the slots; otherwise it stays
                        // on the list.
                        if (assigned != 0) {
                            mode = 0;
                            listIndex = slotIndex;
                            GameScreen2.redrawState = 3;
                            break;
                        }
                    } else if (GameScreen2.canAct(1 << 18)) {
                        mode = 0;
                        listIndex = slotIndex;
                        GameScreen2.redrawState = 3;
                        break;
                    }

                    // Tab 1 hands movement to the goods grid and mirrors its cursor into
                    // listIndex, which the confirm path uses as the imageA position.
                    if (tabIndex == 1) {
                        GameScreen2.imageA.navigate();
                        listIndex = GameScreen2.imageA.cursor;
                    } else {
                        // Other tabs move within two rows of 14 (limit 28), or one row past the
                        // last full row when tab 2 pages. A row move that would pass the limit is
                        // undone: from 20, adding 14 gives 34, which is at least 28, so listIndex
                        // returns to 20. Single steps clamp to 0 and limit - 1, which can lie past
                        // the list's real end.
                        int limit = 28;
                        if (tabIndex == 2
                                && slotIndexes.length / 14 > 1) {
                            limit = (slotIndexes.length / 14 + 1) * 14;
                        }
                        if (GameScreen2.canAct(1 << 14)) {
                            if ((listIndex = listIndex - 14) < 0) {
                                listIndex = 0;
                            }
                        } else if (GameScreen2.canAct(1 << 15)) {
                            GameScreen2.redrawState = 3;
                            if ((listIndex = listIndex + 14) >= limit) {
                                listIndex -= 14;
                            }
                        } else if (GameScreen2.canAct(1 << 12)) {
                            if (--listIndex < 0) {
                                listIndex = 0;
                            }
                        } else if (GameScreen2.canAct(1 << 13)) {
                            if (++listIndex >= limit) {
                                listIndex = limit - 1;
                            }
                        }
                        // pos is the cell used for the cursor position. It differs from listIndex
                        // only when tab 2 pages and the selection is at entry 28 or later.
                        int pos = listIndex;
                        if (tabIndex == 2
                                && slotIndexes.length / 14 > 1
                                && listIndex >= 28) {
                            pos += (listIndex / limit - 1) * 14;
                        }
                        GameScreen2.setScrollOffset(
                                14 + 105 + pos % 14 * 29 + 1 - 3, 236 + 2 + pos / 14 * 29 + 1 - 2
                        );
                    }
                }
                // Cleared at the end of each state 0 frame that reaches here; frames that left
                // early through break skip this line.
                GameScreen2.canSkip = false;
                break;

            case 1:
                // findHitRow is asked about all the menu rows, and a hit on the row already
                // selected sets canSkip instead of moving. clickIndex is then reused as the last
                // valid index for wrapping: with two labels, stepping back from 0 gives 1 and
                // stepping forward from 1 gives 0.
                int last = menuLabels.length;
                int clickIndex = last;
                int hitRow = 0;
                if ((hitRow = GameScreen2.findHitRow(clickIndex, 0)) != -1) {
                    if (hitRow == menuIndex) {
                        GameScreen2.canSkip = true;
                    } else {
                        menuIndex = hitRow;
                        GameScreen2.redrawState = 3;
                    }
                }
                clickIndex = last - 1;
                if (GameScreen2.canAct(1 << 14)) {
                    if ((menuIndex = menuIndex - 1) < 0) {
                        menuIndex = clickIndex;
                    }
                }
                if (GameScreen2.canAct(1 << 15)) {
                    if ((menuIndex = menuIndex + 1) > clickIndex) {
                        menuIndex = 0;
                    }
                }
                // Option 0 saves. Grid mode toggles the pet flags and sends gridSlots; slot mode
                // calls initFlagMasks and sends both slot rows. Option 1 discards: slot mode
                // restores the openScreen snapshot, and grid mode just leaves, since gridSlots is
                // rebuilt on the next grid open. Both options call updateScreen; 1<<18 only closes
                // the menu.
                if (GameScreen2.canAct((1 << 16) | (1 << 17))) {
                    if (menuIndex == 0) {
                        if (gridMode) {
                            Pet.toggleFlags();
                            GameScreen2.activeConnection.saveGridSlots(gridSlots);
                        } else {
                            GameScreen2.initFlagMasks();
                            GameScreen2.activeConnection.saveSlots(slots);
                        }
                        GameScreen2.updateScreen();
                    } else {
                        if (!gridMode) {
                            for (int i = 0; i < 8; i++) {
                                slots[0][i] = savedSlots[0][i];
                                slots[1][i] = savedSlots[1][i];
                            }
                        }
                        GameScreen2.redrawState = 3;
                        GameScreen2.updateScreen();
                    }
                } else if (GameScreen2.canAct(1 << 18)) {
                    menuIndex = 0;
                    setState(0);
                }
                GameScreen2.canSkip = false;
                break;
            // The goods dialog scrolls each frame and closes on back, confirm, or when
            // resolveHitAreas returns true.
            case 2:
                ItemGrid.scrollDialog(false);
                if (GameScreen2.canAct(1 << 18)
                        || GameScreen2.canAct((1 << 16) | (1 << 17))
                        || GameScreen2.resolveHitAreas()) {
                    setState(0);
                }
                break;
            // The detail overlays have nothing to scroll and close on the same inputs.
            case 3:
            case 4:
                if (GameScreen2.canAct(1 << 18)
                        || GameScreen2.canAct((1 << 16) | (1 << 17))
                        || GameScreen2.resolveHitAreas()) {
                    setState(0);
                }
                break;
        }
    }

    /**
     * Draws one column of eight slots: all eight backgrounds first, then each non-empty entry on
     * top, so no icon is covered by a later background. width is used as the column's x, and each
     * entry steps slotHeight down from top. Pets pass timing while cooling down, goods always pass
     * theirs, and actions 12, 13, 14 and 17 pass the state set by handleMenuAction. The overlay is
     * drawn only when timeBar is true.
     */
    public static void paintSlotRow(Graphics g, int[] values,
                                    int width, int top,
                                    int slotHeight,
                                    int[][] rects,
                                    int bslotWidth,
                                    int bslotHeight, boolean timeBar) {
        // One time value for the whole column, so each slot's overlay is measured against the same
        // instant.
        long now = GameScreen2.frameTime();

        for (int i2 = 0; i2 < 8; i2++) {
            GameScreen2.currentFrame.drawFrame(g,
                    191, width - 6, top + 3 + i2 * slotHeight, 0
            );
        }
        for (int i2 = 0; i2 < 8; i2++) {
            // Only -1 is skipped. A 0 passes this test but matches no type bit, so nothing is
            // drawn for it and its duration stays zero.
            if (values[i2] != -1) {
                g.setColor(0x00ffffff);
                long duration = 0;
                long lastTick = 0;
                if ((values[i2] & 0x80000000) != 0) {
                    int petId;
                    Pet pet;
                    if ((pet = Pet.findById(petId = values[i2] & 0x0FFF_FFFF)) != null) {
                        pet.draw(g, width + 2, top + i2 * slotHeight + 11, false);
                        if (pet.isCoolingDown()) {
                            duration = pet.maxHp;
                            lastTick = pet.lastUsed;
                        }
                    }
                } else if ((values[i2] & 0x40000000) != 0) {
                    int x = (values[i2] >> 16) & 0xFFF;
                    int goodsId = values[i2] & 0xFFFF;
                    Unit unit;
                    boolean self = false;
                    if ((unit = GameScreen2.imageA.getSlot(x)) == null
                            || goodsId != unit.id) {
                        unit = GameScreen2.imageA.findGoodsById(goodsId);
                    }
                    if (unit != null) {
                        self = true;
                        // The last drawAt flag is false for units of kind 1 and true otherwise.
                        // The count passed is imageA's total for that goods id.
                        if (unit.kind == 1) {
                            self = false;
                        }
                        unit.drawAt(
                                g,
                                width + 2, top + i2 * slotHeight + 11,
                                GameScreen2.imageA.countById(goodsId),
                                false, self
                        );

                        duration = unit.duration;
                        lastTick = unit.lastTick;
                    }
                } else if ((values[i2] & 0x20000000) != 0) {
                    GameScreen2.paintSprite(
                            ImageCache.getSprite(25), g,
                            itemIds[values[i2] & 0x0FFF_FFFF],
                            width + 2, top + i2 * slotHeight + 11,
                            0
                    );
                    // These fixed overlays rely on paintCooldown's arithmetic. Duration 100000
                    // with lastTick now gives elapsed 0 and the full 25-pixel height. Duration 4
                    // with lastTick two ticks back gives 25 * 2 / 4 = 12 pixels, about half.
                    // Duration 0 draws nothing.
                    if (((values[i2] & 0x0FFF_FFFF) == 14 && !GameScreen2.flagU)
                            || ((values[i2] & 0x0FFF_FFFF) == 17 && !GameScreen2.active2)) {
                        duration = 100000L;
                        lastTick = now;
                    } else if ((values[i2] & 0x0FFF_FFFF) == 12) {
                        switch (HeroUnit.autoMode) {
                            case 0:
                                duration = 0L;
                                lastTick = now;
                                break;
                            case 1:
                                duration = 4L;
                                lastTick = now - 2L;
                                break;
                            case 2:
                                duration = 100000L;
                                lastTick = now;
                                break;
                        }
                    } else if ((values[i2] & 0x0FFF_FFFF) == 13) {
                        switch (Tables.version) {
                            case 0:
                                duration = 100000L;
                                lastTick = now;
                                break;
                            case 1:
                                duration = 4L;
                                lastTick = now - 2L;
                                break;
                            case 2:
                                duration = 0L;
                                lastTick = now;
                                break;
                        }
                    }
                }
                if (timeBar) {
                    paintCooldown(
                            g,
                            width + 2, top + i2 * slotHeight + 11,
                            now, lastTick, duration
                    );
                }
            }
        }
    }

    /**
     * Shades the bottom of a 25-by-25 cell in proportion to the time left, so the shaded part
     * shrinks toward the bottom as tick advances. Nothing is drawn for a zero or negative
     * duration, or once elapsed exceeds the duration.
     */
    public static void paintCooldown(Graphics g,
                                     int x, int y,
                                     long tick,
                                     long lastTick,
                                     long duration) {
        if (duration <= 0L) {
            return;
        }
        int elapsed;
        if ((elapsed = (int) (tick - lastTick)) > duration) {
            return;
        }
        int height;
        // With duration 1000 and 250 elapsed, 25 * 750 / 1000 = 18, so 18 pixels are shaded from y
        // + 7 down. The multiply is done in long before the divide to keep the fraction. A tick
        // earlier than lastTick gives a height above 25, which the upper bound skips.
        if ((height = (int) ((25L * (duration - elapsed)) / duration)) > 0
                && height <= 25) {
            GameCanvas.fillPattern(0x80000000);

            GameCanvas.fillTiled(g, x, y + (25 - height), 25, height);
        }
    }

    /**
     * Sets a goods count in the popup grid from the given value, cast to short. It does nothing
     * before the popup exists or when the id is not in it.
     */
    public static void updateCount(int id, int count) {
        Unit unit;
        if (popup != null && (unit = popup.findGoodsById(id)) != null) {
            unit.count = (short) count;
        }
    }

    /**
     * Unlike updateCount, takes the count from imageA's total for the id. It returns true whether
     * or not a unit was updated.
     */
    public static boolean updatePopupSlot(int id) {
        if (popup != null) {
            short count = (short) GameScreen2.imageA.countById(id);
            Unit unit;
            if ((unit = popup.findGoodsById(id)) != null) {
                unit.count = count;
            }
        }
        return true;
    }

    // HeroUnit: a quick slot holding 0x20000000 | action index runs that action
    static void useShortcut(int type) {
        // Passes the type straight through, so an index with no case in handleMenuAction does
        // nothing.
        handleMenuAction(type);
    }

    // OptionsMenu: the same partial overlay the action slots get (see paintSlotRow's actions 12/13)
    public static void paintStatusIcon(Graphics g, int x, int y, long tick, long lastTick, long duration) {
        // The same 25-pixel cell and early returns as paintCooldown.
        paintCooldown(g, x, y, tick, lastTick, duration);
    }

    // updatePopupSlot carries its first name again; the name ItemGrid and PacketDecoder call:
    public static boolean refresh(int id) { return updatePopupSlot(id); }
}
