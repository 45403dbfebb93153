import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import org.junit.Test;

/** Creates a character (look, class, name form, name check 519 -> 520 factions, 518), which enters the map; back at
 *  the title creates a second one (its figure shows the chosen class), and deletes it from the character list after
 *  the confirmation (515). */
public class CharactersTest {
    @Test
    public void createsTwoCharactersAndDeletesTheSecond() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player2", "secret2", "Hero1");
        assertEquals(Arrays.asList("Hero1"), StandInServer.characters("player2"));

        StandInServer.sendToTitle();
        GameDriver.title(37);
        GameDriver.logIn();
        GameDriver.select("GameMenu.selectedSlot", 1, GameDriver.LEFT, GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);                  // the creation screen, class 0
        int figure = GameDriver.pixel(152, 190);
        assertNotEquals(GameDriver.pixel(60, 190), figure);                  // the figure stands left of the choices
        GameDriver.press(GameDriver.RIGHT);                                  // class 1: its figure
        assertNotEquals(figure, GameDriver.pixel(152, 190));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.create("Hero2", 1);
        assertEquals(Arrays.asList("Hero1", "Hero2"), StandInServer.characters("player2"));

        StandInServer.sendToTitle();
        GameDriver.title(37);
        GameDriver.logIn();
        Object[] slots = (Object[]) GameDriver.get("GameMenu.slots");
        assertEquals("Hero2", GameDriver.get(slots[1], "name"));
        assertEquals(Byte.valueOf((byte) 1), GameDriver.get(slots[1], "heroClass"));
        GameDriver.select("GameMenu.selectedSlot", 1, GameDriver.LEFT, GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.FIRE); // slot menu: delete
        GameDriver.waitFor("GameMenu.mode", 10, 5000);
        GameDriver.press(GameDriver.UP, GameDriver.FIRE);                    // confirm
        GameDriver.waitFor("deleted", 10000, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() throws Exception {
                Object[] now = (Object[]) GameDriver.get("GameMenu.slots");
                return Integer.valueOf(-1).equals(GameDriver.get(now[1], "id"));
            }
        });
        assertEquals(Arrays.asList("Hero1"), StandInServer.characters("player2"));
    }
}
