import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mini-game: the Elder's menu row "Play the mini-game" (2250) -> the scene start (3301); the stand-in
 *  starts a level game and a prize board in turn. Level game: screen 42 (GameMain: the ResultPanel's title until a tap,
 *  then GameScreen's countdown and the run) -> the clock runs out: the results (3310) -> the result table (3311) -> the
 *  right soft key leaves for the map (state 30). Prize board (MainScreen): OK starts the gauge, a second tap stops it (3304)
 *  -> the wheel turns to a slot (3305) -> its prize (3306 -> 3307: the slot leaves the board); home (3308 -> 3309: a full
 *  board again); back to the map. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameTest {
    /** the result of the first level game (the runner kept to its lane) */
    static String firstResult;

    /** the catches of creature type 4 on the result table (its first row: type, count, points) */
    static int catches(Object table) throws Exception {
        int[][] rows = (int[][]) GameDriver.get(table, "rows");
        assertEquals(4, rows[0][0]);
        return rows[0][1];
    }

    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player19", "secret19", "Player");
    }

    /** talks to the Elder, chooses "Play the mini-game" (2250 -> 3301), waits for the scene's title panel and taps it away */
    static void start() throws Exception {
        final Object before = GameDriver.get("GameMain.instance");
        NpcQuestTest.talk();
        NpcQuestTest.choose(1);
        GameDriver.waitForScreen(42, 10000);
        GameDriver.waitFor("the scene started", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object game = GameDriver.get("GameMain.instance");
                return game != null && game != before && GameDriver.get(game, "session") != null && (Boolean) GameDriver.get(game, "running");
            }
        });
        final Object panel = GameDriver.get(GameDriver.get("GameMain.instance"), "session");
        GameDriver.waitFor("the title panel loaded", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Integer) GameDriver.get(panel, "step") >= 8;
            }
        });
        GameDriver.tap(320, 300);                // a tap closes the panel
        assertFalse((Boolean) GameDriver.get(panel, "visible"));
    }

    static Object level() throws Exception {
        return GameDriver.get("GameScreen.current");
    }

    static int levelState() throws Exception {
        return (Integer) GameDriver.get(level(), "state");
    }

    /** plays a level game holding key through the run (0: no key), leaves its result table for the map; the table */
    static Object playLevel(int key) throws Exception {
        start();
        GameDriver.waitFor("the run", 10000, new Callable<Boolean>() {   // after the countdown
            public Boolean call() throws Exception {
                return levelState() == 1;
            }
        });
        if (key != 0) {
            GameDriver.display().keyPressed(key);
        }
        GameDriver.waitFor("the result table", 60000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return levelState() == 4 && (Boolean) GameDriver.get(GameDriver.get(level(), "resultScreen"), "visible");
            }
        });
        if (key != 0) {
            GameDriver.display().keyReleased(key);
        }
        assertTrue(StandInServer.requests().contains(3310));
        Object table = GameDriver.get(level(), "resultScreen");
        assertTrue(((String) GameDriver.get(table, "text")).startsWith("Score "));
        assertEquals(4, ((int[][]) GameDriver.get(table, "rows")).length); // the catches of creature types 4-7
        GameDriver.frames(5);                    // the table is drawn
        GameDriver.tap(500, 320);                // its button: back to the map
        GameDriver.waitForScreen(22, 10000);
        GameDriver.waitForState(30);
        return table;
    }

    @Test
    public void a_playsTheLevelGameInItsLaneToItsResult() throws Exception {
        Object table = playLevel(0);             // the runner picks up a net and catches the creature behind it
        firstResult = (String) GameDriver.get(table, "text");
        assertEquals(1, catches(table));
    }

    @Test
    public void b_playsThePrizeBoardByTapsToItsPrize() throws Exception {
        start();
        final Object screen = GameDriver.get("MainScreen.instance");
        final Object gauge = GameDriver.get(screen, "gauge");
        final Object[] slots = (Object[]) GameDriver.get(GameDriver.get(screen, "board"), "slots");
        GameDriver.frames(10);                   // the curtain opens
        GameDriver.tap(300, 170);                // OK: the gauge runs
        GameDriver.waitFor("the gauge", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return (Boolean) GameDriver.get(gauge, "running");
            }
        });
        GameDriver.tap(300, 170);                // Stop: the gauge's value (3304) picks the slot the wheel turns to
        GameDriver.waitFor("the prize", 20000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.prizes("Player").size() == 1;
            }
        });
        final int prize = StandInServer.prizes("Player").get(0);
        GameDriver.waitFor("the prize off the board", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return slots[prize] == null;
            }
        });
        List<Integer> requests = StandInServer.requests();
        assertTrue(requests.indexOf(3304) >= 0 && requests.indexOf(3304) < requests.indexOf(3306));
        GameDriver.tap(250, 340);                // home: a full board again (3308 -> 3309)
        GameDriver.waitFor("a full board", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object[] now = (Object[]) GameDriver.get(GameDriver.get(screen, "board"), "slots");
                return now != slots && now[prize] != null;
            }
        });
        GameDriver.tap(620, 10);                 // back: to the map
        GameDriver.waitForScreen(22, 10000);
        GameDriver.waitForState(30);
    }

    @Test
    public void c_playsTheLevelGameInTheBottomLaneToAnotherResult() throws Exception {
        assertNotNull(firstResult);
        Object table = playLevel(GameDriver.DOWN); // the bottom lane: a speed pickup, no net, nothing caught
        assertEquals(0, catches(table));
        assertFalse(firstResult.equals(GameDriver.get(table, "text")));
    }
}
