/*
 * Builds and shows a paged list popup with weighted columns and a per-row action menu. All its
 * state is static, so one list exists at a time. Callers clear it, call setup or setColumns with
 * column labels and weights, and add rows whose value count equals the column count. They then
 * call refresh to start list input over the rows, after which paint and update run each frame. In
 * state 0 four rows per page are drawn, with a description pane for the highlighted row;
 * confirming a row opens state 1, an action menu whose choice goes to the connection or, for kind
 * 0, to the chosen Pet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ListScreen
{
    /**
     * Selects how the first column is drawn and how a menu choice is handled: 0 shows a Pet and
     * runs pet actions, 1 shows the value as text, and 2 to 4 parse the value as a sprite frame;
     * kinds 1 to 4 send list actions.
     */
    private static int itemKind;
    /**
     * Number of columns; addItem rejects any row whose value array has another length.
     */
    public static int count;
    private static Vector items = new Vector();
    /**
     * Column edges, count plus one of them, starting at 120; column i spans thresholds[i] to
     * thresholds[i + 1], and drawing shifts each edge by 65.
     */
    private static int[] thresholds;
    /**
     * Column weights from setup, also handed to drawBar when the header is painted.
     */
    private static int[] weights;
    private static String[] labels;
    public static String title;
    public static String subtitle;
    /**
     * Sent with every list action; listId also goes with each description request.
     */
    public static int position;
    public static int listId;
    /**
     * 0 shows the list and 1 overlays the action menu on it.
     */
    public static int state;
    /**
     * Action ids parallel to actions, used by kinds 1 to 4; an id of 0 at the chosen entry sends
     * nothing.
     */
    public static int[] menuIds;
    public static String[] actions;
    /**
     * Highlighted entry of the action menu; update wraps it at both ends and resets it to 0 when a
     * row is confirmed.
     */
    private static int scroll;
    /**
     * Pet confirmed on a kind 0 list; the menu entries act on it.
     */
    private static Pet selected;

    static
    {
        String[] unusedLabels = new String[] {GameScreen2.getStringEntry(0, 224), GameScreen2.getStringEntry(0, 3)};
    }

    /**
     * Drops the rows, column labels and menu data but keeps count, weights, thresholds, state and
     * listId; labels becomes null, so setup must run again before the list is painted.
     */
    public static void clear()
    {
        items.removeAllElements();
        ListScreen.labels = null;
        menuIds = null;
        actions = null;
        title = null;
        subtitle = null;
    }

    /**
     * Linear search by id; returns the first matching row, or null when none matches.
     */
    public static ListItem findItem(int id)
    {
        for (int i2 = 0; i2 < items.size(); ++i2)
        {
            ListItem item;

            if ((item = (ListItem)items.elementAt(i2)) != null && item.id == id)
            {
                return item;
            }
        }

        return null;
    }

    /**
     * Stores the columns and derives their edges only when weights has one entry per label; on a
     * mismatch it logs the label count and keeps the earlier columns. count is assigned before the
     * check, so it takes the new label count either way.
     */
    public static void setup(String[] labels, int[] weights, int kind)
    {
        count = labels.length;

        if (weights.length != count)
        {
            Utils.print((new StringBuffer()).append(GameScreen2.getSecondaryString(535)).append(count).toString());
        }
        else
        {
            ListScreen.weights = weights;
            itemKind = kind;
            ListScreen.labels = labels;
            thresholds = new int[count + 1];
            int total = 0;

            for (int i2 = 0; i2 < weights.length; ++i2)
            {
                total += weights[i2];
            }

            // Spread the 244 pixel header over the columns by weight
            int headerWidth = 244;
            // Each column gets weight times scale pixels plus an equal share of the remainder.
            // Example: weights {2, 3} give total 5, scale 48 and extra 4 / 2 = 2, so the edges are
            // 120, 218 and 364 and all 244 pixels are used. Weights summing to 0 make this
            // division throw ArithmeticException.
            int scale = headerWidth / total;
            int extra = headerWidth % total / count;
            int edge = 120;
            // With the 65 added at draw time, the first edge lands at 185, where drawBar paints
            // the 244 pixel header.
            thresholds[0] = 120;

            for (int i5 = 1; i5 < count + 1; ++i5)
            {
                edge += weights[i5 - 1] * scale + extra;
                thresholds[i5] = edge;
            }

            return;
        }
    }

    public static void setColumns(String[] labels, int[] weights, int kind)
    {
        setup(labels, weights, kind);
    }

    /**
     * Adds a row without description text, so the description pane requests one for it.
     */
    public static void setList(String[] values, int id)
    {
        addItem(values, id, (String)null);
    }

    /**
     * Rows keep their add order, which is also their display order; a row with the wrong value
     * count is only logged, not added.
     */
    public static void addItem(String[] values, int id, String label)
    {
        if (values.length != count)
        {
            Utils.print((new StringBuffer()).append(GameScreen2.getSecondaryString(536)).append(values.length).toString());
        }
        else
        {
            ListItem item;
            (item = new ListItem()).values = values;
            item.id = id;
            item.label = label;
            items.addElement(item);
        }
    }

    /**
     * Starts list input over all rows in pages of 4, the same row count that paintItems draws and
     * findHitRow tests.
     */
    public static void refresh()
    {
        GameScreen2.startListInput(items.size(), 4);
    }

    /**
     * The menu state paints the full list first, then sets the clip to the whole 640 by 360 area
     * before drawing the menu at x 180.
     */
    public static void paint(Graphics graphics)
    {
        switch (state)
        {
            case 0:
                paintItems(graphics);
                return;

            case 1:
                Graphics graphics1 = graphics;
                paintItems(graphics);
                graphics1.setClip(0, 0, 640, 360);
                MenuRenderer.drawMenu(graphics1, actions, 180, scroll, true, true);
                return;
        }
    }

    private static void paintItems(Graphics graphics)
    {
        MenuRenderer.drawPopupFrame(graphics, 2, 3, title, true, false);
        Graphics graphics1 = graphics;
        int spare = 0;
        int entryCount = GameScreen2.entryCount;
        GameScreen2.currentFrame.drawFrame(graphics1, 50, 65, 0, 0);
        GameScreen2.currentFrame.drawFrame(graphics1, 56, 65, 0, 0);
        MenuRenderer.drawIconSlot(graphics1, HeroUnit.lastScoreAlt, 2, 410, 107, 200, true, false, false);
        TextRenderer.setGlyphColor(graphics1, -597591, -13032703, 4);
        TextRenderer.drawAligned(graphics1, subtitle, 385, 67, 1);

        for (int col = 0; col < count; ++col)
        {
            // Header labels sit at the middle of their column; edges 120 and 218 give a mid of
            // 169, drawn at 234 after the 65 shift.
            int mid = thresholds[col] + (thresholds[col + 1] - thresholds[col]) / 2;
            TextRenderer.drawAligned(graphics1, labels[col], mid + 65, 112, 1);
        }

        MenuRenderer.drawBar(graphics1, 185, 162, 244, 116, 4, weights);
        // Outlines the highlighted row, 29 pixels per row below y 162; an entryCount of 2 puts it
        // at y 220.
        MenuRenderer.drawOutlineRect(graphics1, thresholds[0] + 65, 162 + entryCount * 29, 244, 29);
        GameScreen2.redrawState = 0;
        int unusedCol = 0;
        int unusedMid = 0;
        int cursorIndex = GameScreen2.getInputValue();
        // First row index of the shown page; each drawn row is pageStart plus 0 to 3, and indexes
        // past the last row are skipped.
        int pageStart = GameScreen2.currentPage * GameScreen2.entryHeight;
        TextRenderer.setGlyphColor(graphics, 16179625, 16772818, -1);
        GameScreen2.drawPageContent(graphics, 0, 0, 0, true, 300, 150, 290);

        for (int row = 0; row < 4; ++row)
        {
            int index;
            ListItem item;

            if ((index = pageStart + row) < items.size() && (item = (ListItem)items.elementAt(index)) != null)
            {
                for (int col = 0; col < count; ++col)
                {
                    // Every column is drawn as text except the first, which is text only for kind
                    // 1.
                    if (col != 0 || itemKind == 1)
                    {
                        int x = thresholds[col] + (thresholds[col + 1] - thresholds[col]) / 2;
                        // Cell text is centred in its column, 6 pixels below the row top.
                        TextRenderer.drawAligned(graphics, item.values[col], x + 65, 162 + row * 29 + 3 + 3, 1);
                    }
                    else
                    {
                        // The first column shows an icon for every kind but 1
                        int x = 0;
                        int rowY = 162 + row * 29 + 3;

                        if (itemKind == 0)
                        {
                            Pet pet;

                            if ((pet = Pet.findById(item.id)) != null)
                            {
                                pet.draw(graphics, 199, rowY, true);
                            }
                        }
                        else if (itemKind == 2)
                        {
                            // The value must be base 10 digits, or Integer.parseInt throws
                            // NumberFormatException here.
                            int parseInt = Integer.parseInt(item.values[col], 10);
                            ImageCache.getSprite(25).setFrame(0);
                            GameScreen2.paintSprite(ImageCache.getSprite(25), graphics, parseInt, 199, rowY, 0);
                        }
                        else if (itemKind == 3)
                        {
                            int itemY = 162 + row * 29 + 3;
                            int parseInt = Integer.parseInt(item.values[col], 10);
                            ImageCache.getSprite(27).setFrame(0);
                            ImageCache.getSprite(27).drawFrame(graphics, parseInt, 189, itemY, 0);
                        }
                        else if (itemKind == 4)
                        {
                            int parseInt;

                            // Values up to 255 index sprite 23; larger ones index sprite 25 after
                            // subtracting 256, so 300 draws frame 44 of sprite 25.
                            if ((parseInt = Integer.parseInt(item.values[col], 10)) < 256)
                            {
                                ImageCache.getSprite(23).setFrame(0);
                                GameScreen2.paintSprite(ImageCache.getSprite(23), graphics, parseInt, 199, rowY, 0);
                            }
                            else
                            {
                                ImageCache.getSprite(25).setFrame(0);
                                GameScreen2.paintSprite(ImageCache.getSprite(25), graphics, parseInt - 256, 199, rowY, 0);
                            }
                        }
                    }
                }
            }
        }

        // A cursor below 0 or past the last row draws no description pane.
        if (cursorIndex >= 0)
        {
            if (cursorIndex >= items.size())
            {
                return;
            }

            ListItem item;

            if ((item = (ListItem)items.elementAt(cursorIndex)) == null)
            {
                return;
            }

            // The default string shows until the row has a label, and a description request is
            // sent on each paint while label stays null.
            String label = GameScreen2.getSecondaryString(537);

            if (item.label != null)
            {
                label = item.label;
            }
            else
            {
                GameScreen2.activeConnection.requestDescription(listId, item.id);
            }

            // Text is wrapped to 120 pixels for the pane at x 475.
            MenuRenderer.drawScrollingText(graphics, label, TextLayout.wrap(label, 120), 475, 158, 140, 123, 0, 6, 16, false);
        }
    }

    /**
     * Runs input for the current state; itemIds is read before the switch and used by kinds 1 to 4
     * in state 1.
     */
    public static void update()
    {
        int[] itemIds = menuIds;
        switch (state)
        {
            case 0:
            {
                int row;

                // On a tap on a row, tapping the highlighted row sets canSkip, while tapping
                // another row highlights it and asks for redraw state 3.
                if ((row = GameScreen2.findHitRow(4, 185, 162, 244, 29)) != -1)
                {
                    if (GameScreen2.entryCount == row)
                    {
                        GameScreen2.canSkip = true;
                    }
                    else
                    {
                        GameScreen2.entryCount = row;
                        GameScreen2.redrawState = 3;
                    }
                }

                int spare1 = 0;
                int spare2 = 0;
                boolean confirmed = GameScreen2.canAct(196608);
                int cursorIndex = GameScreen2.getInputValue();

                // On a confirm the highlighted row must exist; a kind 0 row whose Pet is not found
                // ends the update early, skipping slot and input handling.
                if (confirmed)
                {
                    ListItem item;
                    if (cursorIndex >= 0 && cursorIndex < items.size() && (item = (ListItem)items.elementAt(cursorIndex)) != null)
                    {
                        if (itemKind == 0)
                        {
                            if ((selected = Pet.findById(item.id)) == null)
                            {
                                return;
                            }

                            // Pet 3001 and restricted pets get three entries and others get six;
                            // the entries are the instances getStringEntry returns, which the
                            // identity checks in state 1 compare against.
                            if (selected.id != 3001 && !selected.isRestricted())
                            {
                                (actions = new String[6])[0] = GameScreen2.getStringEntry(0, 383);
                                actions[1] = GameScreen2.getStringEntry(0, 224);
                                actions[2] = GameScreen2.getStringEntry(0, 384);
                                actions[3] = GameScreen2.getStringEntry(0, 385);
                                actions[4] = GameScreen2.getStringEntry(0, 386);
                                actions[5] = GameScreen2.getStringEntry(0, 3);
                            }
                            else
                            {
                                (actions = new String[3])[0] = GameScreen2.getStringEntry(0, 383);
                                actions[1] = GameScreen2.getStringEntry(0, 224);
                                actions[2] = GameScreen2.getStringEntry(0, 3);
                            }
                        }

                        // Only kind 0 builds actions here; other kinds open the menu only if
                        // actions was set beforehand.
                        if (actions != null)
                        {
                            state = 1;
                        }

                        scroll = 0;
                    }
                }
                else if (GameScreen2.canAct(262144))
                {
                    clear();
                    GameScreen2.redrawState = 1;
                    GameScreen2.updateScreen();
                }

                GameScreen2.handleSlotTouch();
                GameScreen2.handleInput(true);
                return;
            }

            // Handles menu taps and wrap-around moves, and a confirm or cancel returns to state 0.
            case 1:
            {
                int length = actions.length;
                GameScreen2.handleSlotTouch();
                int spare1 = 0;
                int spare2 = length;
                int hit;

                // Uses the same tap rule as the rows: tapping the highlighted entry sets canSkip,
                // and tapping another entry highlights it.
                if ((hit = GameScreen2.findOptionHit(length, 0)) != -1)
                {
                    if (scroll == hit)
                    {
                        GameScreen2.canSkip = true;
                    }
                    else
                    {
                        scroll = hit;
                        GameScreen2.redrawState = 3;
                    }
                }

                int count = length;
                int last = length - 1;

                if (GameScreen2.canAct(16384))
                {
                    // Moves wrap around: with six entries, up from 0 goes to 5 and down from 5
                    // goes to 0.
                    scroll = scroll - 1 < 0 ? last : scroll - 1;
                }
                else if (GameScreen2.canAct(32768))
                {
                    scroll = scroll + 1 > last ? 0 : scroll + 1;
                }

                if (GameScreen2.canAct(196608))
                {
                    // Kinds 1 to 4 send the highlighted row's id with menuIds[scroll]; kind 0 runs
                    // the pet action whose string is the chosen entry.
                    if (itemKind != 1 && itemKind != 2 && itemKind != 3 && itemKind != 4)
                    {
                        if (itemKind == 0 && actions != null && actions.length >= 2 && scroll >= 0 && scroll < actions.length)
                        {
                            String action;

                            // Menu entries are the shared string instances, so identity comparison is used
                            if ((action = actions[scroll]) == GameScreen2.getStringEntry(0, 224))
                            {
                                // The 224 entry clears the list before opening the equip screen;
                                // the 384 entry keeps it.
                                clear();
                                GameScreen2.pushState(59);
                                EquipMenu.openScreen(true);
                            }
                            else if (action == GameScreen2.getStringEntry(0, 384))
                            {
                                GameScreen2.pushState(59);
                                EquipMenu.openScreen(false, true);
                            }
                            else if (action == GameScreen2.getStringEntry(0, 385))
                            {
                                // Acts only when the pet is marked, so this entry only clears the
                                // mark, then sends the pet id.
                                if (selected.isMarked())
                                {
                                    selected.setMarked(!selected.isMarked());
                                    GameScreen2.activeConnection.writeSelectSkill(selected.id);
                                }
                            }
                            else if (action == GameScreen2.getStringEntry(0, 383))
                            {
                                if (selected == null)
                                {
                                    return;
                                }

                                // Outside modes 0 and 7 the pet becomes pending only if its power
                                // is within maxItemRange and it is not busy. In modes 0 and 7 a
                                // queueable pet with a non-empty action queue is targeted and
                                // state 71 is pushed, a locked pet shows message 538, and any
                                // other pet is equipped.
                                if (GameScreen2.player.mode != 0 && GameScreen2.player.mode != 7)
                                {
                                    if (selected.power <= HeroUnit.maxItemRange && !selected.isBusy())
                                    {
                                        HeroUnit.pendingItem = selected;
                                    }
                                }
                                else if (Pet.canQueue(selected) && GameScreen2.actionQueue.size() != 0)
                                {
                                    Pet.scroll = selected.id;
                                    Pet.setQueueTarget(HeroUnit.chosenTarget);
                                    GameScreen2.pushState(71);
                                }
                                else if (selected.isLocked())
                                {
                                    ItemGrid.showMessage(GameScreen2.getSecondaryString(538), 21, selected.id);
                                }
                                else
                                {
                                    GameScreen2.player.equipPet(selected);
                                }
                            }
                            else if (action == GameScreen2.getStringEntry(0, 386))
                            {
                                GameScreen2.activeConnection.sendOption(selected.id);
                            }
                        }
                    }
                    else
                    {
                        ListItem item;

                        if ((item = (ListItem)items.elementAt(GameScreen2.getInputValue())) != null && itemIds[scroll] != 0)
                        {
                            GameScreen2.activeConnection.sendListAction(position, listId, item.id, itemIds[scroll], ItemEntry.cursorRow);
                        }
                    }

                    // Any confirm, whether or not an action was sent, returns to the list and asks
                    // for a redraw; the cancel below does the same without acting.
                    GameScreen2.redrawState = 3;
                    state = 0;
                    return;
                }
                else if (GameScreen2.canAct(262144))
                {
                    GameScreen2.redrawState = 3;
                    state = 0;
                }

                return;
            }
        }
    }

    /**
     * Requests a description for the highlighted row if it has none; getInputValue must be a valid
     * row index, or elementAt throws ArrayIndexOutOfBoundsException.
     */
    public static void activate()
    {
        ListItem item;

        if ((item = (ListItem)items.elementAt(GameScreen2.getInputValue())) == null)
        {
            return;
        }

        if (item.label == null)
        {
            GameScreen2.activeConnection.requestDescription(listId, item.id);
        }
    }

    // setList carries its first name again; the name PacketDecoder calls:
    public static void addRow(String[] values, int id) { setList(values, id); }
}
