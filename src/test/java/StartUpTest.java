import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** CMidlet starts, loads its packs, asks the login server for the version and the title rows (265, 267) and shows
 *  the title menu (screen 5) with the rows the server sent. */
public class StartUpTest {
    @Test
    public void reachesTheTitleMenuWithTheServersRows() throws Exception {
        GameDriver.boot();
        GameDriver.waitForScreen(5, 30000);
        GameDriver.frames(10);
        assertArrayEquals(new int[] {36, 37, 1, 12, 13, 14, 65, 66, 67, 68}, (int[]) GameDriver.get("OptionsMenu.rows"));
        assertTrue(StandInServer.requests().containsAll(java.util.Arrays.asList(265, 267)));
        assertEquals("1.14.00", GameDriver.get("GameScreen2.footerText")); // the title's "Version" footer
    }
}
