import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Chat, friends and team with second players the stand-in plays ("Pal", "Mate"): the chat board (right soft key,
 *  state 49) writes on a channel through its action menu and InputForm 14 (1200 -> 769 back on the channel's tab), an
 *  empty message is refused by the form, a private message (kind 6) lands on the private tab, "add friend" on a
 *  player's message (770), the friend list (menu 4, command 58 -> 1952 -> state 81), a team invite from the list
 *  (800 -> 807), a team invite answered in the timed dialog (801 -> dialog kind 2 -> 809 -> 807), a whisper back
 *  (action 86, channel 6 to his id), the local command /FPS, the chat settings, and the guild search at the guild
 *  registrar (its menu row 3012 -> menu 12, 75 -> menu 13, 79 -> InputForm 52 -> 2900 -> 2252, state 81). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {
    /** the texts on a tab of the chat board, "name: text", newest last */
    static List<String> tab(int tab) throws Exception {
        String[] entries = ((String[][]) GameDriver.get("MessageBoard.messagesByType"))[tab];
        int count = ((int[]) GameDriver.get("MessageBoard.countsByType"))[tab];
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            String[] parts = entries[i].split("\\^");
            texts.add(parts[2] + ": " + parts[3]);
        }
        return texts;
    }

    static StandInServer.Out chat(int target, int channel, String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        return new StandInServer.Out(1200).i32(target).u8(channel).u8(b.length).raw(b);
    }

    /** the chat board's action menu on the selected message: chooses the option with the given text id */
    static void action(int option) throws Exception {
        GameDriver.press(GameDriver.FIRE);
        assertEquals(Byte.valueOf((byte) 1), GameDriver.get("MessageBoard.state"));
        GameDriver.chooseRow("ItemGrid.actionOptions", option, "ItemGrid.actionIndex");
    }

    static void waitForTeam(final String name) throws Exception {
        GameDriver.waitFor(name + " in the team", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (Object member : (Vector<?>) GameDriver.get("GameScreen2.teamMembers")) {
                    if (name.equals(GameDriver.get(member, "name"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static void waitForTab(final int tab, final String text) throws Exception {
        GameDriver.waitFor(text + " on tab " + tab, 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return tab(tab).contains(text);
            }
        });
    }

    @Test
    public void chatFriendsAndTeam() throws Exception {
        GameDriver.boot();
        GameDriver.title(37);
        GameDriver.register("talker1", "secret1");
        GameDriver.logIn();
        StandInServer.bot("Pal");
        GameDriver.create("Talker", 0);
        GameDriver.frames(5);
        int me = (Integer) GameDriver.get(GameDriver.get("GameScreen2.player"), "id");
        GameDriver.closeMessages();                             // the greeting
        // the chat board, tab 1 (the first channel of the form's choice group), write
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(49, GameDriver.state());
        GameDriver.press(GameDriver.RIGHT);
        assertEquals(1, GameDriver.get("MessageBoard.tabIndex"));
        action(84);
        GameDriver.waitFor("the chat form", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return GameDriver.display().getCurrent() instanceof Form;
            }
        });
        GameDriver.fillForm("");
        assertTrue(GameDriver.display().getCurrent() instanceof Alert);       // "fill in all fields"
        GameDriver.dismissAlert();
        assertFalse(StandInServer.requests().contains(1200));
        GameDriver.fillForm("Hello all");
        long said = System.currentTimeMillis();
        waitForTab(1, "Talker: Hello all");

        // a private message from the other player lands on the private tab (6)
        StandInServer.botRequest("Pal", chat(me, 6, "psst"));
        waitForTab(6, "Pal: psst");
        assertEquals(Boolean.TRUE, GameDriver.get("MessageBoard.pendingSixFlag"));

        // he says something on the channel: "add friend" on his message
        StandInServer.botRequest("Pal", chat(0, 1, "anyone?"));
        waitForTab(1, "Pal: anyone?");
        GameDriver.select("MessageBoard.selectedIndex", 0, GameDriver.UP, GameDriver.DOWN); // the newest
        action(87);
        GameDriver.waitFor("the friend", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.friends("Talker").contains("Pal");
            }
        });
        GameDriver.waitFor("GameScreen2.authToken", "Pal is now your friend.", 5000); // the server's notice

        // the friend list: main menu, 4 (the social menu), 58 (friends) -> 1952 -> the list (state 81)
        GameDriver.closeMessages();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(30, GameDriver.state());
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 58);
        GameDriver.waitFor("the friend list", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.state() == 81 && GameDriver.get("Settings2.players") != null;
            }
        });
        Vector<?> players = (Vector<?>) GameDriver.get("Settings2.players");
        assertEquals(1, players.size());
        assertEquals("Pal", GameDriver.get(players.elementAt(0), "name"));
        assertEquals(Byte.valueOf((byte) 1), GameDriver.get(players.elementAt(0), "level"));

        // a team: his options in the list, "invite to team" (800); he joins (807)
        GameDriver.press(GameDriver.FIRE);
        assertEquals(Boolean.TRUE, GameDriver.get("Settings2.visible"));
        GameDriver.select("Settings2.popupCursor", 3, GameDriver.UP, GameDriver.DOWN); // 85, 86, 87, 88
        GameDriver.press(GameDriver.FIRE);
        waitForTeam("Pal");
        assertEquals(java.util.Arrays.asList("Pal"), StandInServer.party("Talker"));

        // another player invites him (801): he accepts in the timed dialog (kind 2), 809 -> 807
        StandInServer.bot("Mate");
        StandInServer.botRequest("Mate", new StandInServer.Out(800).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", 2, 5000);
        GameDriver.press(GameDriver.FIRE);
        waitForTeam("Mate");

        // a guild invitation (2910 from an officer -> 771): he accepts in the timed dialog (kind 5) -> 772
        GameDriver.press(GameDriver.SOFT_RIGHT);                 // out of the list
        StandInServer.botRequest("Mate", new StandInServer.Out(2910).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", 5, 5000);
        assertEquals("Mate invites you to join his guild.", GameDriver.get("GameScreen2.menuSubtitle"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the guild", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return "Mate".equals(StandInServer.guildOf("Talker"));
            }
        });

        // back on the map the board opens on the private tab (a whisper came in): whisper back on his message (86)
        GameDriver.closeMessages();
        GameDriver.backToMap();
        assertEquals(30, GameDriver.state());
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(6, GameDriver.get("MessageBoard.tabIndex"));
        action(86);
        long wait = 10500 - (System.currentTimeMillis() - said);
        Thread.sleep(Math.max(0, wait)); // one message per 10 s
        GameDriver.fillForm("hi Pal");
        waitForTab(6, "Talker: hi Pal");
        assertTrue(StandInServer.botHeard("Pal").contains(769));

        // "/FPS" is the client's own command: it toggles the frame counter and sends nothing
        int chats = java.util.Collections.frequency(StandInServer.requests(), 1200);
        GameDriver.select("MessageBoard.tabIndex", 1, GameDriver.LEFT, GameDriver.RIGHT);
        action(84);
        GameDriver.fillForm("/FPS");
        assertEquals(Boolean.TRUE, GameDriver.get("GameScreen2.isHintShown"));
        assertEquals(chats, java.util.Collections.frequency(StandInServer.requests(), 1200));

        // the chat settings (action 82, board state 4): switch the first row, save (record 4 and 2706)
        final int saved = java.util.Collections.frequency(StandInServer.requests(), 2706);
        byte before = ((byte[]) GameDriver.get("OptionsMenu.flags"))[1];
        action(82);
        assertEquals(Byte.valueOf((byte) 4), GameDriver.get("MessageBoard.state"));
        GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_LEFT);
        assertTrue(before != ((byte[]) GameDriver.get("OptionsMenu.flags"))[1]);
        GameDriver.waitFor("the chat settings (2706)", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return java.util.Collections.frequency(StandInServer.requests(), 2706) == saved + 1;
            }
        });

        // the guild search: walking up to the guild registrar at the south end of the path (607 -> its menu, row
        // 3012 -> menu 12), 75 (menu 13), 79 "find guild" -> InputForm 52 -> 2900 -> the listing (2252, state 81)
        GameDriver.backToMap();
        GameDriver.walkToMenu(GameDriver.DOWN);
        assertEquals(3012, ((int[]) GameDriver.get("GameScreen2.columnValues"))[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.menu(75, 79);
        GameDriver.fillForm("mat");
        GameDriver.waitForState(81);
        assertEquals(java.util.Arrays.asList("Mate"), java.util.Arrays.asList((String[]) GameDriver.get("GroupData.entryNames")));
    }

    /** the players list (menu 4, 33, 35 -> 1952, state 81) */
    static Vector<?> openPlayersList() throws Exception {
        GameDriver.backToMap();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 33, 35);
        GameDriver.waitFor("the players list", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.state() == 81 && Integer.valueOf(5).equals(GameDriver.get("Settings2.mode"));
            }
        });
        return (Vector<?>) GameDriver.get("Settings2.players");
    }

    /** on the list's row of that player: his pop-up (85, 86, 87, 88, 93, 39) and the option */
    static void playerOption(String name, int option) throws Exception {
        GameDriver.select("Settings2.cursor", names((Vector<?>) GameDriver.get("Settings2.players")).indexOf(name),
                GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.chooseRow("Settings2.popupOptions", option, "Settings2.popupCursor");
    }

    /** (after chatFriendsAndTeam) option 85 on another player's row (773 -> 1009): his character screen (state 47,
     *  mode 1) with his name and level, the waiting box gone; the back key returns to the list */
    @Test
    public void playerDetailsFromTheList() throws Exception {
        openPlayersList();
        for (final String name : new String[] {"Pal", "Mate"}) {
            playerOption(name, 85);
            GameDriver.waitFor(name + "'s character screen", 5000, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    Object owner = GameDriver.get("ItemGrid.owner");
                    return GameDriver.state() == 47 && owner != null && name.equals(GameDriver.get(owner, "name"));
                }
            });
            assertEquals(1, GameDriver.get("GameScreen2.comboCount"));
            assertEquals(Byte.valueOf((byte) 1), GameDriver.get(GameDriver.get("ItemGrid.owner"), "level"));
            assertEquals(false, GameDriver.get("GameScreen2.hasDialog"));
            GameDriver.press(GameDriver.SOFT_RIGHT);
            GameDriver.waitForState(81);
        }
        GameDriver.backToMap();
    }

    /** (after chatFriendsAndTeam) option 86 on one's own row sends nothing; on the friend's row of the friend list
     *  (menu 4, 58) the chat form is private: the line goes to him alone (1200 on channel 6) and lands on tab 6 */
    @Test
    public void privateLineToAFriendFromTheFriendList() throws Exception {
        openPlayersList();
        final int chats = java.util.Collections.frequency(StandInServer.requests(), 1200);
        playerOption("Talker", 86);
        GameDriver.frames(3);
        assertTrue(GameDriver.display().getCurrent() instanceof javax.microedition.lcdui.Canvas);
        GameDriver.backToMap();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 58);
        GameDriver.waitForState(81);
        int mate = java.util.Collections.frequency(StandInServer.botHeard("Mate"), 769);
        playerOption("Pal", 86);
        Thread.sleep(Math.max(0, 10500 - (System.currentTimeMillis() - (Long) GameDriver.get("MessageBoard.lastTime"))));
        GameDriver.fillForm("just you");
        waitForTab(6, "Talker: just you");
        assertEquals(chats + 1, java.util.Collections.frequency(StandInServer.requests(), 1200));
        assertEquals(mate, java.util.Collections.frequency(StandInServer.botHeard("Mate"), 769));
    }

    /** (after chatFriendsAndTeam) a tap on a team mate's icon in the team grid opens his options (85, 86, 95, 111,
     *  39): "make leader" (111 -> 805) and every member's client hears the new leader (805: HeroUnit.counter) */
    @Test
    public void teamMateBecomesTheLeader() throws Exception {
        GameDriver.backToMap();
        int pal = StandInServer.bot("Pal");
        int[][] icons = (int[][]) GameDriver.get("GameScreen2.gridValues");
        assertEquals("Pal", GameDriver.get(((Vector<?>) GameDriver.get("GameScreen2.teamMembers")).elementAt(0), "name"));
        GameDriver.tap(icons[0][0] + 20, icons[0][1] + 10);
        assertEquals(Boolean.TRUE, GameDriver.get("Settings2.visible"));
        assertEquals(111, ((int[]) GameDriver.get("Settings2.popupOptions"))[3]);
        GameDriver.select("Settings2.popupCursor", 3, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("HeroUnit.counter", pal, 5000);
        assertEquals("Pal", StandInServer.leader("Talker"));
        assertEquals(1, java.util.Collections.frequency(StandInServer.botHeard("Mate"), 805));
    }

    /** (after chatFriendsAndTeam) the other player buys a potion and asks for a trade (900 -> 849, dialog kind 6 ->
     *  850 -> 910: the trade panel, mode 5); 10 gold in (InputForm 22), key 0 locks it (904), his potion comes in
     *  (2904), key 0 and yes confirm (906): the goods and gold change hands (954, 624) and the panel closes (1081).
     *  Then the player asks him (option 92 on his pop-up: 900), he accepts, and the player cancels (911). */
    @Test
    public void tradesWithAnotherPlayer() throws Exception {
        GameDriver.backToMap();
        final Object hero = GameDriver.get("GameScreen2.hero");
        for (int i = 0; i < 30 && (Integer) GameDriver.get(hero, "y") > 420; i++) {
            GameDriver.hold(GameDriver.UP, 2);                 // to the others at the spawn
        }
        int me = (Integer) GameDriver.get(GameDriver.get("GameScreen2.player"), "id");
        int pal = StandInServer.bot("Pal");
        StandInServer.botRequest("Pal", new StandInServer.Out(881).u8(1).i32(StandInServer.NPC_ID).u16(StandInServer.POTION).u8(0).i32(1));
        StandInServer.botRequest("Pal", new StandInServer.Out(900).i32(pal).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", 6, 5000);
        GameDriver.press(GameDriver.FIRE);                        // accept: 850 -> 910
        GameDriver.waitFor("GameScreen2.comboCount", 5, 5000);
        GameDriver.waitForState(47);
        GameDriver.tap(200, 280);                                 // the gold field, twice: InputForm 22
        GameDriver.tap(200, 280);
        GameDriver.fillForm("10");
        GameDriver.press('0');                                    // 904 -> his offer (2904)
        GameDriver.waitFor("ItemGrid.menuIndex", 2, 5000);
        GameDriver.press('0');
        assertEquals("Confirm the trade?", GameDriver.get("ItemGrid.message"));
        GameDriver.press(GameDriver.FIRE);                        // 906 -> 954, 624, 1081
        GameDriver.waitForState(30);
        Object bag = GameDriver.get("GameScreen2.imageA");
        Object potions = ((java.util.Hashtable<?, ?>) GameDriver.get(bag, "items")).get(Integer.valueOf(0));
        assertEquals(Short.valueOf((short) 6), GameDriver.get(potions, "count"));
        assertEquals(90, GameDriver.get("HeroUnit.gold"));
        assertTrue(StandInServer.trades().isEmpty());

        // the player asks: target him, his pop-up (85, 86, 87, 92, 108, 39), Trade; he accepts at once; cancel
        GameDriver.closeMessages();
        for (int i = 0; i < 4 && !Boolean.TRUE.equals(GameDriver.get("Settings2.visible")); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(92, ((int[]) GameDriver.get("Settings2.popupOptions"))[3]);
        GameDriver.select("Settings2.popupCursor", 3, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                        // 900 -> 910
        GameDriver.waitFor("GameScreen2.comboCount", 5, 5000);
        assertEquals(1, StandInServer.trades().size());
        assertTrue(StandInServer.trades().get(0).startsWith("Talker-"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals("Cancel the trade?", GameDriver.get("ItemGrid.message"));
        GameDriver.press(GameDriver.FIRE);                        // 911 -> 1081
        GameDriver.waitForState(30);
        assertTrue(StandInServer.trades().isEmpty());
    }

    static List<String> names(Vector<?> heroes) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object hero : heroes) {
            names.add((String) GameDriver.get(hero, "name"));
        }
        return names;
    }

    /** the players list pages (menu 4, 33, 35 -> 1952 five at a time; RIGHT asks for the next page in the same size)
     *  and a guild leader's invite from it (pop-up option 93 -> 2910; the member lists 2285 give the rank); a new game,
     *  so it runs after the tests that go on with chatFriendsAndTeam's */
    @Test
    public void usesPlayerListPagesAndTheGuildInvite() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("leader1", "secret1", "Leader");
        GameDriver.closeMessages();
        final List<String> bots = java.util.Arrays.asList("Ann", "Bob", "Cid", "Dot", "Eve");
        for (String bot : bots) {
            StandInServer.bot(bot);
        }
        StandInServer.foundGuild("Leader");
        GameDriver.waitFor("the leader's rank", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Integer.valueOf(1).equals(GameDriver.get(GameDriver.get("GameScreen2.player"), "clanRole"));
            }
        });

        // nearby players: page 1 of 2 with five, RIGHT: page 2 with the others
        List<String> first = names(openPlayersList());
        assertEquals(5, first.size());
        assertEquals(2, ((Number) GameDriver.get("GameScreen2.pageCount")).intValue());
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.waitFor("GameScreen2.currentPage", Integer.valueOf(1), 5000);
        List<String> second = names((Vector<?>) GameDriver.get("Settings2.players"));
        List<String> all = new ArrayList<String>(first);
        all.addAll(second);
        assertEquals(new java.util.HashSet<String>(all).size(), all.size());
        assertTrue(all.contains("Leader") && all.containsAll(bots));

        // the guild invite to a player of page 2 (option 93): he joins, the member list names him
        int row = 0;
        while (!bots.contains(second.get(row))) {
            row++;
        }
        final String invited = second.get(row);
        playerOption(invited, 93);
        GameDriver.waitFor(invited + " in the guild", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return names((Vector<?>) GameDriver.get("GameScreen2.effectList")).contains(invited);
            }
        });
        assertEquals("Leader", StandInServer.guildOf(invited));
    }
}
