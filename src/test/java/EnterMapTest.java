import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** A new character enters the game (523 -> change map 524), the map loads from the jar (no 530), the client says it
 *  is loaded (525), the server puts the player (2116 -> 2116) and the map view shows it (screen 22, state 30). */
public class EnterMapTest {
    @Test
    public void theNewCharacterStandsWhereTheServerPutIt() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player3", "secret3", "Hero3");
        Object player = GameDriver.get("GameScreen2.player");
        assertEquals("Hero3", GameDriver.get(player, "name"));
        assertEquals(372, GameDriver.get(player, "x"));
        assertEquals(372, GameDriver.get(player, "y"));
        assertEquals(30, ((int[]) GameDriver.get("GameScreen2.stateStack"))[((Number) GameDriver.get("GameScreen2.stateIndex")).intValue()]);
        List<Integer> requests = StandInServer.requests();
        assertTrue(requests.indexOf(523) < requests.indexOf(525) && requests.indexOf(525) < requests.lastIndexOf(2116));
        assertFalse(requests.contains(530));
    }
}
