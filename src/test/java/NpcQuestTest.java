import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The NPC, its quest and its script dialogs, one game for all: walking up to the Elder and fire (target,
 *  then talk: 607 -> the NPC menu, state 1); the quest row (608 -> the quest detail, state 57) and accepting it (609 ->
 *  616, the quest list); the quest log (game menu 5 -> state 57) and its command menu; the Elder's script row (2250 ->
 *  2200, a script menu in state 1) and what it leads to: the notice board pager (2202 / 2203, state 77, paging 2511),
 *  the guest book (2152 -> input form -> 2153), the festival form (2154 -> InputForm 51 -> 2154), the timed gift choice
 *  (3002 -> dialog kind 25 -> 3003) and the directions list (2200 type 2, state 74); then, the monster defeated, the
 *  quest handed in (608 type 1 -> state 57 -> 609 mode 1 -> 613 and the gold). The quest's row reads available, in
 *  progress, complete; the kill that completes it (632) puts the completion line on the board. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcQuestTest {
    static final String NAME = "Seeker";

    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("seeker14", "secret14", NAME);
        GameDriver.closeMessages();
    }


    /** walks up next to the Elder (372, 300) and talks to him: fire targets him, fire again talks */
    static void talk() throws Exception {
        GameDriver.closeMessages();
        Object hero = GameDriver.get("GameScreen2.hero");
        if ((Integer) GameDriver.get(hero, "y") > 340) {
            GameDriver.hold(GameDriver.UP, 3);
        }
        for (int i = 0; i < 4 && GameDriver.state() != 1; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(5);
        }
        GameDriver.waitForState(1);
    }

    /** chooses a row of the menu on display (GameScreen2's state 1 / 74 / 77 cursor) */
    static void choose(int row) throws Exception {
        GameDriver.select("GameScreen2.selectedItem", row, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.frames(5);
    }

    static List<String> menu() throws Exception {
        return Arrays.asList((String[]) GameDriver.get("GameScreen2.menuItems"));
    }

    static void waitForAnswer(final String answer) throws Exception {
        GameDriver.waitFor("the server to get " + answer, 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.scriptAnswers().contains(answer);
            }
        });
    }

    static Vector<?> quests() throws Exception {
        return (Vector<?>) GameDriver.get("QuestEntry.all");
    }

    @Test
    public void a_talksToTheElder() throws Exception {
        talk();
        assertTrue(StandInServer.requests().contains(607));
        assertTrue(((String) GameDriver.get("GameScreen2.defaultText")).startsWith("Welcome, " + NAME));
        assertEquals("[Main]  (available)Clear the field", menu().get(0));
        int[] ids = (int[]) GameDriver.get("GameScreen2.columnValues");
        assertEquals(3009, ids[1]);   // the script rows
        assertEquals(3009, ids[2]);
        assertEquals(3000, ids[4]);   // the shop (layout 1)
    }

    @Test
    public void b_acceptsTheQuest() throws Exception {
        choose(0);                    // the quest row: 608 -> its detail
        GameDriver.waitForState(57);
        assertEquals(12, GameDriver.get("MenuScreen.state"));
        assertTrue(StandInServer.requests().contains(608));
        GameDriver.press(GameDriver.FIRE);   // accept: 609 -> 616
        GameDriver.waitFor("the quest in the list", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return quests().size() == 1;
            }
        });
        assertTrue(StandInServer.requests().contains(609));
        assertEquals("Clear the field", GameDriver.get(quests().get(0), "title"));
        GameDriver.waitForState(30);
    }

    @Test
    public void c_seesTheQuestInTheQuestLog() throws Exception {
        GameDriver.closeMessages();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(5);
        GameDriver.waitForState(57);
        GameDriver.frames(3);
        assertEquals(0, GameDriver.get("MenuScreen.state"));
        String[] entries = (String[]) GameDriver.get("MenuScreen.entryNames");
        assertEquals(1, entries.length);
        assertTrue(entries[0], entries[0].endsWith("Clear the field"));
        GameDriver.press(GameDriver.FIRE);   // the quest's command menu
        GameDriver.frames(3);
        assertEquals(1, GameDriver.get("MenuScreen.state"));
        assertEquals("Elder", ((String[]) GameDriver.get("MenuScreen.menuItems"))[0]);   // the way-point, then 3 rows
        assertEquals(4, ((String[]) GameDriver.get("MenuScreen.menuItems")).length);
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.frames(2);
        assertEquals(0, GameDriver.get("MenuScreen.state"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForState(30);
    }

    @Test
    public void d_readsTheNoticeBoardPageByPage() throws Exception {
        talk();
        assertEquals("the accepted quest's row", "[Main]  (in progress)Clear the field (0/1)", menu().get(0));
        choose(2);                    // "Village business": 2250 -> the script menu (2200, state 1)
        GameDriver.waitForState(1);
        assertEquals("Read the notice board", menu().get(0));
        choose(0);                    // 2250 -> the pager (2202, state 77) and its first page (2203)
        GameDriver.waitForState(77);
        assertArrayEquals(new String[] {"News", "Wanted"}, (String[]) GameDriver.get("GameScreen2.pageLabels"));
        assertEquals("Harvest festival on the tenth", menu().get(0));
        GameDriver.press(GameDriver.RIGHT);   // the next page: 2511 -> 2203
        GameDriver.waitFor("the second page", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return menu().get(0).equals("Lost: a red scarf");
            }
        });
        assertTrue(StandInServer.requests().contains(2511));
        choose(1);
        waitForAnswer(NAME + ": notice: The smith buys iron");
        GameDriver.waitForState(30);
    }

    @Test
    public void e_signsTheGuestBook() throws Exception {
        talk();
        choose(2);
        GameDriver.waitForState(1);
        choose(1);                    // 2152: a text form
        GameDriver.fillForm("Hello from the east");
        waitForAnswer(NAME + ": guest book: Hello from the east");
        assertTrue(StandInServer.requests().contains(2153));
    }

    @Test
    public void f_entersTheFestival() throws Exception {
        talk();
        choose(2);
        GameDriver.waitForState(1);
        choose(2);                    // 2154: InputForm 51, a field per label
        GameDriver.fillForm("Seekers", "Apple pie");
        waitForAnswer(NAME + ": festival: Seekers, Apple pie");
    }

    @Test
    public void g_choosesAGiftInTime() throws Exception {
        talk();
        choose(2);
        GameDriver.waitForState(1);
        choose(3);                    // 3002: a timed choice (dialog kind 25)
        GameDriver.waitFor("GameScreen2.currentLevel2", Integer.valueOf(25), 5000);
        GameDriver.select("GameScreen2.menuSelection", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);   // 3003: the sword
        waitForAnswer(NAME + ": gift: 2");
        GameDriver.waitFor("the gift in the bag", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                int swords = 0;
                for (Object goods : ((java.util.Hashtable<?, ?>) GameDriver.get(GameDriver.get("GameScreen2.imageA"), "items")).values()) {
                    if ("Iron sword".equals(GameDriver.get(goods, "name"))) {
                        swords++;
                    }
                }
                return swords == 2;
            }
        });
    }

    @Test
    public void h_asksForDirections() throws Exception {
        talk();
        choose(2);
        GameDriver.waitForState(1);
        choose(4);                    // 2200 type 2: a paged list (state 74)
        GameDriver.waitForState(74);
        assertEquals(Arrays.asList("The smithy", "The well", "The east field"), menu().subList(0, 3));
        choose(2);
        waitForAnswer(NAME + ": directions: The east field");
    }

    @Test
    public void i_handsTheQuestInForItsReward() throws Exception {
        GameDriver.closeMessages();
        OnTheMapTest.walkTo(468, 276);       // next to the monster (492, 252)
        OnTheMapTest.tap(492, 244);          // the Elder was the target: a tap on the monster targets it, fire attacks
        for (int i = 0; i < 30 && StandInServer.monsterHp() > 0; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(10);
        }
        assertEquals(0, StandInServer.monsterHp());
        GameDriver.waitFor("the completion line", 5000, new Callable<Boolean>() {   // 632: no exception before it
            public Boolean call() throws Exception {
                String[] lines = ((String[][]) GameDriver.get("MessageBoard.messagesByType"))[7];
                return Arrays.toString(lines).contains("^Quest complete: Clear the field. Go to Elder.^");
            }
        });
        GameDriver.hold(GameDriver.DOWN, 3);  // back to the Elder by keys, below him
        for (int i = 0; i < 10 && OnTheMapTest.where()[0] > 420; i++) {
            GameDriver.hold(GameDriver.LEFT, 2);
        }
        talk();
        assertEquals("[Main]  (complete)Clear the field (1/1)", menu().get(0));
        final int gold = (Integer) GameDriver.get("HeroUnit.gold");
        choose(0);                           // 608 type 1: the quest is done
        GameDriver.waitForState(57);
        GameDriver.press(GameDriver.FIRE);   // hand it in: 609 mode 1 -> 613 and the reward
        GameDriver.waitFor("the reward", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return quests().isEmpty() && (Integer) GameDriver.get("HeroUnit.gold") == gold + StandInServer.QUEST_GOLD;
            }
        });
    }
}
