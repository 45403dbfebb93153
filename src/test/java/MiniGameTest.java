import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The mini-game (issue 19): the Elder's menu row "Play the mini-game" (2250) -> the scene start (3301, a level game):
 *  screen 42 (GameMain: the ResultPanel's title until a tap, then GameScreen's countdown and clock) -> time is up: the
 *  results (3310) -> the rankings (3311) shown on the result table -> the right soft key leaves for the map (state 30). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MiniGameTest {
    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player19", "secret19", "Player");
    }

    /** talks to the Elder, chooses "Play the mini-game" (2250 -> 3301) and waits for the scene's title panel (ResultPanel) */
    static Object start() throws Exception {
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
        return panel;
    }

    static Object level() throws Exception {
        return GameDriver.get("GameScreen.current");
    }

    static int levelState() throws Exception {
        return (Integer) GameDriver.get(level(), "state");
    }

    @Test
    public void a_playsTheLevelGameToItsResultAndReturnsToTheMap() throws Exception {
        final Object panel = start();
        assertEquals("Mini-game", GameDriver.get(panel, "title"));
        assertEquals(0, levelState());           // the level waits behind the panel
        GameDriver.tap(320, 300);                // a tap closes the panel: the countdown, then the clock
        GameDriver.waitFor("the clock running", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return levelState() == 1;
            }
        });
        assertTrue(!(Boolean) GameDriver.get(panel, "visible"));
        GameDriver.waitFor("the results sent", 30000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.requests().contains(3310);
            }
        });
        GameDriver.waitFor("the result table", 15000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return levelState() == 4 && (Boolean) GameDriver.get(GameDriver.get(level(), "resultScreen"), "visible");
            }
        });
        Object table = GameDriver.get(level(), "resultScreen");
        assertTrue(((String) GameDriver.get(table, "text")).startsWith("Score "));
        assertNotNull(GameDriver.get(table, "rows"));
        GameDriver.press(GameDriver.SOFT_RIGHT); // back to the map
        GameDriver.waitForScreen(22, 10000);
        GameDriver.waitForState(30);
        GameDriver.frames(10);                   // the game runs on: the map is drawn again
        assertEquals(22, GameDriver.screen());
    }
}
