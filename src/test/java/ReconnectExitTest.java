import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Reconnect and exit, one game: the server drops the connection on the map, the client reconnects and
 *  logs back in where it was (400 -> 401); quitting from the map sends 526 and goes back to the title; Exit on the
 *  title ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ReconnectExitTest {
    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player21", "secret21", "Rejoin");
        GameDriver.closeMessages();
    }

    @Test
    public void a_afterADroppedConnectionTheClientLogsBackInWhereItWas() throws Exception {
        final int before = StandInServer.requests().size();
        StandInServer.dropConnections();
        GameDriver.waitFor("the reconnect login (400)", 20000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.requests().subList(before, StandInServer.requests().size()).contains(400);
            }
        });
        GameDriver.frames(20);
        assertEquals(22, GameDriver.screen());
        assertEquals(30, GameDriver.state());
        Object player = GameDriver.get("GameScreen2.player");
        assertEquals("Rejoin", GameDriver.get(player, "name"));
        // the server has the player back in the world where the client stands
        assertEquals(GameDriver.get(player, "x"), StandInServer.position("Rejoin")[0]);
        assertEquals(GameDriver.get(player, "y"), StandInServer.position("Rejoin")[1]);
    }

    @Test
    public void b_whenTheServerAsksForAFreshLoginTheClientLogsInAgainAndReturnsToTheMap() throws Exception {
        final int before = StandInServer.requests().size();
        StandInServer.expireLogins();
        StandInServer.dropConnections();
        // 400 -> 403: the saved account logs in again (257), the game server (513), the character list (514) and
        // the same character enters the map (523)
        GameDriver.waitFor("the character to enter again", 30000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                java.util.List<Integer> sent = StandInServer.requests().subList(before, StandInServer.requests().size());
                return sent.contains(400) && sent.indexOf(400) < sent.indexOf(257) && sent.indexOf(257) < sent.indexOf(513)
                        && sent.indexOf(513) < sent.lastIndexOf(523);
            }
        });
        GameDriver.waitForScreen(22, 20000);
        GameDriver.frames(10);
        GameDriver.closeMessages();
        assertEquals(30, GameDriver.state());
        assertEquals("Rejoin", GameDriver.get(GameDriver.get("GameScreen2.player"), "name"));
    }

    @Test
    public void c_quittingFromTheMapSends526AndGoesBackToTheTitle() throws Exception {
        final int before = StandInServer.requests().size();
        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.menu(7, 73);                     // system menu -> quit (state 26, the cursor on "No")
        GameDriver.waitForState(26);
        GameDriver.press(GameDriver.UP, GameDriver.FIRE);
        GameDriver.waitForScreen(5, 30000);
        assertTrue(StandInServer.requests().subList(before, StandInServer.requests().size()).contains(526));
        assertEquals(null, GameDriver.get("GameScreen2.activeConnection"));
    }

    @Test
    public void d_backFromTheCharacterScreenEndsTheSessionAndShowsTheTitle() throws Exception {
        GameDriver.title(37);                       // the login screen (36 would log the saved account straight in)
        GameDriver.logIn();
        assertEquals(10, GameDriver.screen());
        // GameMenu.stopSession: queues 526 (0) and closes the socket at once (the 526 rarely gets out before it)
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForScreen(5, 10000);
        assertEquals(null, GameDriver.get("GameScreen2.activeConnection"));
    }

    @Test
    public void e_exitOnTheTitleEndsTheMidlet() throws Exception {
        GameDriver.title(68);                       // Exit: the confirm box (cursor on "No")
        final Object game = GameDriver.get("CMidlet.s_midlet");
        GameDriver.press(GameDriver.UP);
        assertEquals(4, GameDriver.get("OptionsMenu.screen"));   // the confirm box, on "Yes"
        GameDriver.display().keyPressed(GameDriver.FIRE); // "Yes" (the display goes with the MIDlet: no release)
        // the game loop ends and the MIDlet says it is destroyed: MicroEmulator puts its launcher in its place
        GameDriver.waitFor("the MIDlet to end", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return org.microemu.MIDletBridge.getCurrentMIDlet() != game;
            }
        });
        assertEquals(-1, GameDriver.get("GameCanvas.runState"));
    }
}
