import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player panel of states 72 and 81 and the pop-up of actions on one
 * player.
 *
 * Panel (state 0): one list at a time, chosen by how it was opened:
 *   show(tab)            players of a typed list (opcode 1952: players)
 *   open((byte) 0)       the team (GameScreen2.teamMembers)
 *   open((byte) kind)    the group listing (GroupData.entryNames)
 *   open(id, true), openPending(id)
 *                        entries offered to a user (entryLabels, opcode
 *                        parseLoginReply); choosing one answers with
 *                        sendStatus(entry id)
 * Choosing a player opens the pop-up on him. Left/right page through a
 * server list (requestList(mode, page, values[tab])).
 *
 * Pop-up (state 1, visible): the option ids set by setOptions/showOptions,
 * labelled by text table 0. Choosing one acts on the target player with
 * the same actions the chat board has for these ids: 85 his info (your own
 * screen for yourself), 86 whisper, 87 friend request, 88 team invite,
 * 89 mute, 93 group command; 39 closes.
 *
 * values, listSizes and options are one table: the rows a server list
 * page has, by tab (the callers request pages of that size).
 */
final class Settings2 {
    /** 0 the panel, 1 the pop-up */
    static int state;
    /** the pop-up is on screen */
    static boolean visible;
    /** the list shown: a tab number given by show/select/setMode */
    static int screenMode;
    /** list type of the players list (opcode 1952) */
    static int mode;
    static int value;

    static HeroUnit target;
    static HeroUnit targetHero;
    static Unit targetUnit;
    static HeroUnit owner;

    // players list (opcode 1952)
    static Vector players;
    static int[] ids;
    static String[] labels;

    // entries offered to a user (login reply)
    static int sessionValue;
    static int[] entryIds;
    static String[] entryLabels;
    static int[] extraValues;
    static boolean pending;

    static int token;
    static int sessionId;
    static int lastRequestId;

    private static final int TABS = 16;
    private static final int ROW_HEIGHT = 28;
    private static final int LIST_TOP = 60;
    private static final int LIST_BOTTOM = 300;
    private static final int LIST_WIDTH = 420;
    private static final int PAGE_ROWS = (LIST_BOTTOM - LIST_TOP) / ROW_HEIGHT;

    static int[] values = new int[TABS];
    static int[] listSizes = values;
    static int[] options = values;

    static {
        for (int i = 0; i < TABS; i++) {
            values[i] = PAGE_ROWS;
        }
        // the lists whose first page GameScreen2 asks for 5 players (commands 35-38, 58): 1952 shows list types 5-7 in
        // tab 12, type 4 in tab 6 and type 0 in tab 4; the next pages are asked in the same size
        values[4] = values[6] = values[12] = 5;
    }

    private static final int LIST_PLAYERS = 0;
    private static final int LIST_TEAM = 1;
    private static final int LIST_GROUPS = 2;
    private static final int LIST_ENTRIES = 3;

    private static final int[] PLAYER_OPTIONS = { 85, 86, 87, 88, 93, 39 };

    private static int list;
    private static int cursor;
    private static int[] popupOptions;
    private static int popupCursor;

    // --------------------------------------------------------------- opening

    /** the panel on the team (kind 0) or on the group listing */
    static void open(byte kind) {
        list = kind == 0 ? LIST_TEAM : LIST_GROUPS;
        screenMode = kind;
        openPanel();
    }

    /** the chat board's action menu on its selected message (server false: MessageBoard state 1, the options set by
     *  setOptions, drawn by ItemGrid.drawOptions and run by MessageBoard.executeAction) or the entries offered to
     *  user id */
    static void open(int id, boolean server) {
        if (!server) {
            ItemGrid.actionOptions = popupOptions;
            MessageBoard.state = 1;
            return;
        }
        pending = false;
        list = LIST_ENTRIES;
        screenMode = id;
        openPanel();
    }

    /** entries offered to user id, waiting for an answer */
    static void openPending(byte id) {
        pending = true;
        list = LIST_ENTRIES;
        screenMode = id;
        openPanel();
    }

    /** the panel on the players list of tab */
    static void show(byte tab) {
        list = LIST_PLAYERS;
        screenMode = tab;
        openPanel();
    }

    /** chooses the tab whose list the caller asks the server for next */
    static void select(int tab) {
        screenMode = tab;
        cursor = 0;
    }

    static void setMode(byte tab) {
        select(tab);
    }

    private static void openPanel() {
        state = 0;
        visible = false;
        cursor = 0;
        GameScreen2.redrawState = 3;
    }

    /** the options of the pop-up (chat board) */
    static void setOptions(int[] optionIds) {
        popupOptions = optionIds;
        popupCursor = 0;
    }

    /** the pop-up of options on hero */
    static void showOptions(HeroUnit hero, int[] optionIds) {
        targetHero = hero;
        setOptions(optionIds);
        showPopup();
    }

    private static void showPopup() {
        state = 1;
        visible = popupOptions != null && popupOptions.length > 0;
        popupCursor = 0;
        GameScreen2.redrawState = 3;
    }

    private static void closePopup() {
        state = 0;
        visible = false;
        GameScreen2.redrawState = 3;
    }

    static void reset() {
        closePopup();
        players = null;
        ids = null;
        labels = null;
        entryIds = null;
        entryLabels = null;
        extraValues = null;
        pending = false;
        target = null;
        targetHero = null;
        targetUnit = null;
        owner = null;
        popupOptions = null;
        cursor = 0;
    }

    // ------------------------------------------------------------------ rows

    private static String[] rows() {
        switch (list) {
            case LIST_PLAYERS:
                return heroRows(players);
            case LIST_TEAM:
                return heroRows(GameScreen2.teamMembers);
            case LIST_GROUPS:
                return GroupData.entryNames != null ? GroupData.entryNames : new String[0];
            default:
                return entryLabels != null ? entryLabels : new String[0];
        }
    }

    private static String[] heroRows(Vector heroes) {
        if (heroes == null) {
            return new String[0];
        }
        String[] rows = new String[heroes.size()];
        for (int i = 0; i < rows.length; i++) {
            HeroUnit hero = (HeroUnit) heroes.elementAt(i);
            rows[i] = hero == null ? "" : hero.name + "  " + hero.level;
        }
        return rows;
    }

    private static HeroUnit heroAt(int row) {
        Vector heroes = list == LIST_PLAYERS ? players : list == LIST_TEAM ? GameScreen2.teamMembers : null;
        if (heroes == null || row < 0 || row >= heroes.size()) {
            return null;
        }
        return (HeroUnit) heroes.elementAt(row);
    }

    // ---------------------------------------------------------------- update

    static void update() {
        if (state == 1 && visible) {
            updatePopup();
            return;
        }
        String[] rows = rows();
        int start = cursor / PAGE_ROWS * PAGE_ROWS;
        int shown = Math.min(PAGE_ROWS, rows.length - start);
        int hit = shown > 0 ? GameScreen2.findHitRow(shown, 640 - LIST_WIDTH >> 1, LIST_TOP, LIST_WIDTH, ROW_HEIGHT) : -1;
        if (hit != -1) {
            cursor = start + hit;
            choose();
        } else if (GameScreen2.canAct(16388) && rows.length > 0) {
            cursor = cursor > 0 ? cursor - 1 : rows.length - 1;
            GameScreen2.redrawState = 3;
        } else if (GameScreen2.canAct(33024) && rows.length > 0) {
            cursor = cursor < rows.length - 1 ? cursor + 1 : 0;
            GameScreen2.redrawState = 3;
        } else if (GameScreen2.canAct(6144) && list == LIST_PLAYERS && GameScreen2.currentPage > 0) {
            GameScreen2.activeConnection.requestList((byte) mode, GameScreen2.currentPage - 1, values[screenMode & (TABS - 1)]);
            GameScreen2.showPopupDefault();
        } else if (GameScreen2.canAct(9216) && list == LIST_PLAYERS && GameScreen2.currentPage < GameScreen2.pageCount - 1) {
            GameScreen2.activeConnection.requestList((byte) mode, GameScreen2.currentPage + 1, values[screenMode & (TABS - 1)]);
            GameScreen2.showPopupDefault();
        } else if (GameScreen2.canAct(196608) && rows.length > 0) {
            choose();
        } else if (GameScreen2.canAct(262144)) {
            GameScreen2.popState();
        }
    }

    private static void choose() {
        if (list == LIST_ENTRIES) {
            if (entryIds != null && cursor < entryIds.length) {
                GameScreen2.activeConnection.sendStatus(entryIds[cursor]);
                pending = false;
            }
            return;
        }
        if (list == LIST_GROUPS) {
            GameScreen2.entryCount = cursor;
            return;
        }
        HeroUnit hero = heroAt(cursor);
        if (hero != null) {
            target = hero;
            showOptions(hero, PLAYER_OPTIONS);
        }
    }

    private static void updatePopup() {
        int count = popupOptions.length;
        int top = (360 - (count * ROW_HEIGHT + 4) >> 1) + 3;
        int hit = GameScreen2.findHitRow(count, 170, top, 300, ROW_HEIGHT);
        if (hit != -1) {
            popupCursor = hit;
            act(popupOptions[popupCursor]);
        } else if (GameScreen2.canAct(16388)) {
            popupCursor = popupCursor > 0 ? popupCursor - 1 : count - 1;
            GameScreen2.redrawState = 3;
        } else if (GameScreen2.canAct(33024)) {
            popupCursor = popupCursor < count - 1 ? popupCursor + 1 : 0;
            GameScreen2.redrawState = 3;
        } else if (GameScreen2.canAct(196608)) {
            act(popupOptions[popupCursor]);
        } else if (GameScreen2.canAct(262144)) {
            closePopup();
        }
    }

    // the chat board's actions on a player, for the target of the pop-up
    private static void act(int option) {
        closePopup();
        if (targetHero == null || option == 39) {
            return;
        }
        int pid = targetHero.id;
        boolean self = GameScreen2.player != null && pid == GameScreen2.player.id;
        switch (option) {
            case 85:
                if (self) {
                    GameScreen2.openScreen(1, true);
                    return;
                }
                GameScreen2.showPopupDefault();
                GameScreen2.activeConnection.requestPlayerInfo(pid);
                return;
            case 86:
                if (!self) {
                    MessageBoard.savedTabIndex = MessageBoard.tabIndex;
                    MessageBoard.tabIndex = 6;
                    InputForm.showWithTarget((byte) 14, pid);
                }
                return;
            case 87:
                if (!self) {
                    GameScreen2.activeConnection.sendFriendRequest(pid);
                }
                return;
            case 88:
                if (!self) {
                    GameScreen2.activeConnection.sendPartyRequest(pid);
                }
                return;
            case 89:
                if (!self) {
                    GameScreen2.showPopupDefault();
                    GameScreen2.activeConnection.sendMute(pid);
                }
                return;
            case 93:
                if (!self) {
                    GameScreen2.sendCommand(pid);
                }
                return;
            case 92:
                // Trade: ask him (900: own id, his id; 90x is the trade's family: 910 opens the trade panel, 904, 906
                // and 911 are its requests); the server asks him (849 -> dialog kind 6 -> 850)
                if (!self) {
                    GameScreen2.activeConnection.sendPairA(GameScreen2.player.id, pid);
                }
                return;
            case 111:
                // Make leader (a team member): 805 with his id; the server's 805 (handleEntryAssign) sets the
                // leader id HeroUnit.counter. 95 (Kick from team) has no sender in the code: it does nothing.
                if (!self) {
                    GameScreen2.activeConnection.sendRank(pid);
                }
                return;
            case 108:
                // Duel: challenge the player (order 1); the server asks the other side (order 6)
                if (!self) {
                    GameScreen2.activeConnection.sendDuelChallenge(GameScreen2.player, targetHero);
                }
                return;
            default:
                return;
        }
    }

    // ----------------------------------------------------------------- paint

    static void paint(Graphics g) {
        if (state == 1 && visible) {
            String[] rows = new String[popupOptions.length];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = GameScreen2.getStringEntry(0, popupOptions[i]);
            }
            MenuRenderer.drawMenu(g, rows, 300, popupCursor, true, false);
            return;
        }
        MenuRenderer.drawMessageScreen(g, true, 2, 39, "", false);
        String[] rows = rows();
        int start = cursor / PAGE_ROWS * PAGE_ROWS;
        int x = 640 - LIST_WIDTH >> 1;
        for (int i = 0; i < PAGE_ROWS && start + i < rows.length; i++) {
            int y = LIST_TOP + i * ROW_HEIGHT;
            if (start + i == cursor) {
                MenuRenderer.drawSelectionBox(g, x, y, LIST_WIDTH, ROW_HEIGHT - 2);
            }
            TextRenderer.setGlyphColor(g, -597591, -13032703, 4);
            TextRenderer.drawAligned(g, rows[start + i], x + 10, y + 5, 20);
        }
        if (list == LIST_PLAYERS && GameScreen2.pageCount > 1) {
            TextRenderer.drawAligned(g, (GameScreen2.currentPage + 1) + "/" + GameScreen2.pageCount, 320, LIST_BOTTOM + 4, 17);
        }
    }
}
