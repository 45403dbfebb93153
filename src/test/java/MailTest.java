import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

/** Mail between two characters of one account, the rankings, feedback and what the server pushes: "Sender" writes
 *  to "Reader" (menu 4, 40, 59 -> state 63, recipient InputForm 24 refuses an empty name, text InputForm 25, left soft
 *  key sends 2400 -> 2401), the ranking board (menu 4, 30 -> 3000 -> 2281 -> the board menu -> 2253 -> 2283 -> state
 *  66) lists both; "Reader" enters the game to the new-mail notice (2402), opens the inbox with the right soft key
 *  (2403 -> 2404, state 64), reads the mail (1053 -> 2405, state 65; the client answers 2412) and deletes it (2409 ->
 *  2409); sends feedback (menu 7, 68 -> InputForm 28 -> 338); writes to the GM at the GM desk (its menu row 3005 ->
 *  MenuScreen2, state 60 -> InputForm 18 -> 830) and finds it in the list of his messages (menu 4, 45, 49 -> 844 ->
 *  2284); asks for the announcements (menu 4, 40, 60 -> 1076 -> 3100 each) and for the main menu's service (row 1 ->
 *  3006 -> 3007, its rows in state 81 -> 3006 with the row chosen); gets an announcement (3100), a status request (3050 ->
 *  3051), an external link (3101) and an update notice (265 -> dialog kind 28, whose "yes" opens the page and ends the
 *  game). */
public class MailTest {
    static int indexOf(int[] values, int value) {
        int i = 0;
        while (values[i] != value) {
            i++;
        }
        return i;
    }


    @Test
    public void mailRankingsFeedbackAndNotices() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("mailer1", "secret1", "Reader");
        StandInServer.sendToTitle();
        GameDriver.title(37);
        GameDriver.logIn();
        GameDriver.create("Sender", 1);
        GameDriver.closeMessages();

        // compose: main menu, 4, 40 (mail menu), 59 (write) -> state 63
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 40, 59);
        assertEquals(63, GameDriver.state());
        GameDriver.press(GameDriver.FIRE);                     // the recipient field
        GameDriver.fillForm("");
        assertTrue(GameDriver.display().getCurrent() instanceof Alert);
        GameDriver.dismissAlert();
        GameDriver.fillForm("Reader");
        assertEquals("Reader", GameDriver.get("GameMenu2.selectedName"));
        GameDriver.press(GameDriver.DOWN, GameDriver.DOWN, GameDriver.FIRE); // the text field
        GameDriver.fillForm("See you at the well");
        GameDriver.press(GameDriver.SOFT_LEFT);                 // send
        GameDriver.waitFor("the mail", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !StandInServer.mailbox("Reader").isEmpty();
            }
        });
        assertEquals(Arrays.asList("Sender: See you at the well"), StandInServer.mailbox("Reader"));
        GameDriver.waitFor("GameScreen2.authToken", GameDriver.get("GameScreen2.keyTable") == null ? null
                : ((String[][]) GameDriver.get("GameScreen2.keyTable"))[1][1001], 5000);       // "mail sent" (2401: 0)
        assertEquals(30, GameDriver.state());
        GameDriver.press(GameDriver.FIRE);

        // the rankings: main menu, 4, 30 -> the boards (2281) -> the first board (2253) -> its table (2283, state 66)
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 30);
        GameDriver.waitFor("the ranking boards", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.state() == 10 && ((int[]) GameDriver.get("GameScreen2.animationTiming")).length == 4;
            }
        });
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(66);
        List<String> ranked = Arrays.asList((String[]) GameDriver.get("GameScreen2.dataKeys"));
        assertTrue(ranked.contains("Reader") && ranked.contains("Sender"));

        // Reader enters the game: the new-mail notice (2402), the inbox on the right soft key (2403 -> 2404)
        StandInServer.sendToTitle();
        GameDriver.title(37);
        GameDriver.logIn();
        GameDriver.select("GameMenu.selectedSlot", 0, GameDriver.LEFT, GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);     // the slot menu: enter
        GameDriver.waitForScreen(22, 20000);
        GameDriver.waitFor("GameMenu2.hasFlagged", Boolean.TRUE, 5000);
        GameDriver.closeMessages();
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(64);
        Vector<?> items = (Vector<?>) GameDriver.get("GameMenu2.items");
        assertEquals(1, items.size());

        // read it (option 123: 1053 -> 2405, state 65; the client answers 2412)
        GameDriver.press(GameDriver.FIRE);
        assertEquals(123, ((int[]) GameDriver.get("ItemGrid.actionOptions"))[0]);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(65);
        assertEquals("^xSee you at the well^t", GameDriver.get("GameMenu2.description"));
        assertEquals("Sender", GameDriver.get("GameMenu2.itemName"));
        assertTrue(StandInServer.requests().contains(2412));

        // delete it: its options (state 65), 124, confirm -> 2409 -> back in the inbox, which is empty
        GameDriver.press(GameDriver.FIRE);
        int[] options = (int[]) GameDriver.get("ItemGrid.actionOptions");
        GameDriver.select("ItemGrid.actionIndex", indexOf(options, 124), GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(Byte.valueOf((byte) 3), GameDriver.get("GameMenu2.mode")); // "delete?"
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForState(64);
        assertEquals(0, ((Vector<?>) GameDriver.get("GameMenu2.items")).size());
        assertEquals(Collections.emptyList(), StandInServer.mailbox("Reader"));

        // feedback: main menu, 7, 68 -> InputForm 28 (a type and the text) -> 338
        GameDriver.closeMessages();
        GameDriver.press(GameDriver.SOFT_RIGHT);                 // out of the inbox
        assertEquals(30, GameDriver.state());
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(7, 68);
        GameDriver.fillForm("The bridge is broken");
        GameDriver.waitFor("the feedback", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.feedback().contains("0: The bridge is broken");
            }
        });
        GameDriver.closeMessages();

        // a GM message: walking up to the GM desk at the east end of the path (607 -> its menu, row 3005 ->
        // MenuScreen2, state 60), fire -> InputForm 18 (title, text), the left soft key sends it (830)
        GameDriver.backToMap();                                      // out of the system menu
        GameDriver.walkToMenu(GameDriver.RIGHT);
        assertEquals(3005, ((int[]) GameDriver.get("GameScreen2.columnValues"))[0]);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(60, GameDriver.state());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm("Lost sword", "I lost my sword by the pond");
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.waitFor("the GM message", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !StandInServer.gmMessages().isEmpty();
            }
        });
        assertTrue(StandInServer.gmMessages().get(0).endsWith(": Lost sword: I lost my sword by the pond"));
        GameDriver.closeMessages();
        // it shows in the list of one's messages: main menu, 4, 45, 49 -> 844 -> 2284 -> the list (state 60)
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 45, 49);
        GameDriver.waitFor("the GM list", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.state() == 60 && GameDriver.get("MenuScreen2.entries") != null;
            }
        });
        Object[][] pages = (Object[][]) GameDriver.get("MenuScreen2.entries");
        assertEquals("Lost sword", GameDriver.get(pages[0][0], "key"));
        GameDriver.press(GameDriver.SOFT_RIGHT);                 // back to the map
        assertEquals(30, GameDriver.state());

        // the announcements row: main menu, 4, 40, 60 -> 1076 -> the stand-in's announcements (3100 each), pinned on
        // the board's system tab
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(4, 40, 60);
        GameDriver.waitFor("the announcements", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ChatTest.tab(7).containsAll(Arrays.asList(": " + StandInServer.ANNOUNCEMENTS[0],
                        ": " + StandInServer.ANNOUNCEMENTS[1]));
            }
        });
        // a service: main menu, 1 -> 3006 (417) -> its rows in the list (3007, state 81); the gift row -> 3006 (430)
        GameDriver.backToMap();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(1);
        GameDriver.waitForState(81);
        assertEquals("1.Take your gift of " + StandInServer.GIFT_GOLD + " gold",
                ((String[]) GameDriver.get("Settings2.entryLabels"))[0]);
        final int gold = (Integer) GameDriver.get("HeroUnit.gold");
        GameDriver.press(GameDriver.SOFT_RIGHT, GameDriver.FIRE); // 3007 leaves the wait box of 3006 up: closed first
        GameDriver.waitFor("the gift", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) GameDriver.get("HeroUnit.gold") == gold + StandInServer.GIFT_GOLD;
            }
        });
        GameDriver.backToMap();

        // what the server pushes: an announcement (3100) is pinned on the board's system tab; a status request
        // (3050: mode 2, user name and player id) is answered with the report (3051)
        StandInServer.push("Reader", new StandInServer.Out(3100).str16("The festival starts at noon"));
        GameDriver.waitFor("the announcement", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ChatTest.tab(7).contains(": The festival starts at noon");
            }
        });
        StandInServer.push("Reader", new StandInServer.Out(3050).i32(2).i32(128 | 256));
        GameDriver.waitFor("the status report", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !StandInServer.statusReports().isEmpty();
            }
        });
        Object reader = GameDriver.get("GameScreen2.player");
        assertEquals("2 384: mailer1," + GameDriver.get(reader, "id") + ",", StandInServer.statusReports().get(0));

        // an external link (3101): its text is shown and the phone is asked to open the page
        StandInServer.push("Reader", new StandInServer.Out(3101).str16("See the festival page").str16("http://127.0.0.1/festival"));
        GameDriver.waitFor("GameScreen2.authToken", "See the festival page", 5000);
        assertEquals(0, GameDriver.get("GameCanvas.runState")); // the emulator opens no page: the game goes on
        GameDriver.closeMessages();

        // an update notice (265) asks in dialog kind 28 whether to open the new version's page
        StandInServer.push("Reader", new StandInServer.Out(265).i8(10).str16("Version 2 is out").str16("http://127.0.0.1/v2"));
        GameDriver.waitFor("GameScreen2.currentLevel2", 28, 5000);
        GameDriver.display().keyPressed(GameDriver.FIRE);      // "yes": the page opens and the game ends
        GameDriver.waitFor("GameCanvas.runState", -1, 5000);
        assertEquals("http://127.0.0.1/v2", GameDriver.get("LoginScreen.lastMessage"));
    }
}
