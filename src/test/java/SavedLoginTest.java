import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

/** With "remember password" the credentials go to the RecordStore: after quitting to the title (529) and a fresh
 *  start (the credentials in memory forgotten), "Start game" logs in by itself and re-enters the last character.
 *  The map is one the jar lacks: downloaded the first time (530 -> 531 x 4), read from the RecordStore the second. */
public class SavedLoginTest {
    @Test
    public void startingAgainLogsInWithTheSavedCredentials() throws Exception {
        StandInServer.mapRes = 1;
        GameDriver.boot();
        GameDriver.newCharacter("player4", "secret4", "Hero4");
        assertEquals(1, Collections.frequency(StandInServer.requests(), 530));

        StandInServer.sendToTitle();
        GameDriver.waitForScreen(5, 30000);
        GameDriver.set("LoginScreen.userName", null);
        GameDriver.set("LoginScreen.password", null);
        GameDriver.title(36);
        GameDriver.waitForScreen(22, 20000);
        assertEquals("player4", GameDriver.get("LoginScreen.userName"));
        assertEquals("Hero4", GameDriver.get(GameDriver.get("GameScreen2.player"), "name"));
        assertEquals(2, Collections.frequency(StandInServer.requests(), 257));
        assertEquals(1, Collections.frequency(StandInServer.requests(), 530));
    }
}
