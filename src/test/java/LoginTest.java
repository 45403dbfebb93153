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

    /** Network: WAP on the login screen: each socket goes through the stand-in's WAP gateway (Login-Server-WAP: 10000
     *  -> 10001 -> 10002) before the client sends: register, log in (257 -> 258), the game server (513 -> 514), a new
     *  character and the map. Network: NET again logs in on the NET port, without the gateway. */
    @Test
    public void wapReachesTheMapThroughTheGatewayAndNetWorksAgain() throws Exception {
        GameDriver.boot();
        int start = StandInServer.requests().size();
        GameDriver.title(37);
        network(1);
        GameDriver.register("player31", "secret31");
        GameDriver.logIn();
        GameDriver.create("Wapper", 0);
        List<Integer> requests = StandInServer.requests().subList(start, StandInServer.requests().size());
        assertEquals(3, java.util.Collections.frequency(requests, 10001)); // the register, login and game sockets
        assertTrue(requests.subList(requests.lastIndexOf(257), requests.indexOf(513)).contains(10001));

        StandInServer.sendToTitle();
        GameDriver.title(37);
        network(0);
        int before = StandInServer.requests().size();
        GameDriver.logIn();
        GameDriver.create("Netter", 1);
        List<Integer> sent = StandInServer.requests().subList(before, StandInServer.requests().size());
        assertTrue(sent.contains(257) && sent.contains(513) && !sent.contains(10001));
    }

    /** on the login screen: Network (row 6), then NET (0) or WAP (1) */
    private static void network(int choice) throws Exception {
        GameDriver.waitForScreen(9, 5000);
        GameDriver.select("LoginScreen.menuIndex", 6, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.select("LoginScreen.listIndex", choice, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(choice == 1, GameDriver.get("GameScreen2.dialogOpen"));
    }
}
