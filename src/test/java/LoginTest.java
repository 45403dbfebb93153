import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** A new player registers, types account and password into the forms, is refused with a wrong password, logs in
 *  (257 -> 258), sees the server list, picks the server (513) and gets the character list (514 -> 521). */
public class LoginTest {
    @Test
    public void newAccountReachesTheServerListAndTheCharacterList() throws Exception {
        GameDriver.boot();
        GameDriver.title(36);
        GameDriver.register("player1", "secret1");
        GameDriver.select("LoginScreen.menuIndex", 0, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm("player1");
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE);
        GameDriver.fillForm("wrong1");
        GameDriver.select("LoginScreen.menuIndex", 3, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the server's \"wrong password\" notice", 5000, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.get("GameScreen2.authToken") != null;
            }
        });
        assertEquals(9, GameDriver.screen());

        GameDriver.press(GameDriver.SOFT_LEFT);
        GameDriver.select("LoginScreen.menuIndex", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm("secret1");
        GameDriver.select("LoginScreen.menuIndex", 3, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(10, 10000);
        GameDriver.waitFor("GameMenu.mode", 13, 5000);
        assertEquals(1, ((java.util.Vector<?>) GameDriver.get("GameScreen2.listeners")).size());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("GameMenu.mode", 0, 10000);
        List<Integer> requests = StandInServer.requests();
        assertEquals(2, java.util.Collections.frequency(requests, 257));
        assertTrue(requests.indexOf(513) < requests.indexOf(514));
    }
}
