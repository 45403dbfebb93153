import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** On the map, one game for all: walking by keys and by a tap (position reports 602, a blocked cell stops
 *  the path), death and the revive dialog (state 23 -> 1266), fighting the monster until it dies (2115 target, 601
 *  attacks, exp 619), and a duel with a second player (1260 challenge / accept / decline / leaving the arena), its
 *  countdown and result drawn (paintDuelText) until the duel state resets, then his team invite (801 -> 809). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnTheMapTest {
    static final String NAME = "Walker";
    static final int MONSTER = 2001;

    @BeforeClass
    public static void enterTheMap() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("walker1", "secret1", NAME);
        GameDriver.press(GameDriver.FIRE); // closes the "Welcome back!" notice
    }

    static Object player() throws Exception {
        return GameDriver.get("GameScreen2.player");
    }

    static int[] where() throws Exception {
        return new int[] {(Integer) GameDriver.get(player(), "x"), (Integer) GameDriver.get(player(), "y")};
    }

    static int state() throws Exception {
        return ((int[]) GameDriver.get("GameScreen2.stateStack"))[((Number) GameDriver.get("GameScreen2.stateIndex")).intValue()];
    }

    /** taps the map at map pixels (x, y) (the view shows map pixels at 3/2 scale from the camera) */
    static void tap(int x, int y) throws Exception {
        int sx = (x - ((Number) GameDriver.get("GameScreen2.cameraX")).intValue()) * 3 / 2;
        int sy = (y - ((Number) GameDriver.get("GameScreen2.cameraY")).intValue()) * 3 / 2;
        GameDriver.display().pointerPressed(sx, sy);
        GameDriver.frames(1);
        GameDriver.display().pointerReleased(sx, sy);
        GameDriver.frames(15);
    }

    /** walks to map pixels (x, y), first across then up or down, by taps a few tiles apart (the HUD's touch buttons
     *  line the screen's edges; passing within two tiles of the NPC opens its menu) */
    static void walkTo(int x, int y) throws Exception {
        for (int i = 0; i < 16 && !java.util.Arrays.equals(where(), new int[] {x, y}); i++) {
            int[] at = where();
            if (at[0] != x) {
                tap(at[0] + Math.max(-72, Math.min(72, x - at[0])), at[1]);
            } else {
                tap(x, at[1] + Math.max(-48, Math.min(48, y - at[1])));
            }
        }
        assertArrayEquals(new int[] {x, y}, where());
    }

    static void waitForServerPosition() throws Exception {
        GameDriver.waitFor("the server to have the player's position", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return java.util.Arrays.equals(where(), StandInServer.position(NAME));
            }
        });
    }

    @Test
    public void a_walksByKeysAndByTapAndTheServerKnowsWhere() throws Exception {
        int[] start = where();
        GameDriver.hold(GameDriver.LEFT, 4);
        assertEquals(start[1], where()[1]);
        assertTrue("walked left", where()[0] <= start[0] - 48);
        waitForServerPosition();

        int[] before = where();
        GameDriver.hold(GameDriver.DOWN, 3);
        assertEquals(before[0], where()[0]);
        assertTrue("walked down", where()[1] >= before[1] + 48);
        waitForServerPosition();

        tap(204, 444);                      // tile (8, 18), a free cell three tiles to the left: the path leads there
        assertArrayEquals(new int[] {204, 444}, where());
        waitForServerPosition();
        assertTrue(StandInServer.requests().contains(602));

        walkTo(204, 228);
        tap(156, 156);                      // the pond (tile 6, 6) is blocked: no path, the player stays
        assertArrayEquals(new int[] {204, 228}, where());
        walkTo(180, 252);                   // tile (7, 10), below the pond
        tap(228, 156);                      // tile (9, 6), east of it: the shortest way past its corner, 5 cells
        assertEquals(5, GameDriver.get("HeroUnit.pathLength"));
        GameDriver.waitFor("the walk past the pond", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return java.util.Arrays.equals(where(), new int[] {228, 156});
            }
        });
    }

    @Test
    public void b_diesAndRevives() throws Exception {
        walkTo(468, 276);                   // next to the monster at (492, 252)
        StandInServer.setHp(NAME, 1);
        GameDriver.frames(3);
        for (int i = 0; i < 4 && state() != 23; i++) {
            GameDriver.press(GameDriver.FIRE); // target, then attack: the monster hits back
            GameDriver.frames(20);
        }
        GameDriver.waitFor("the revive dialog", 15000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == 23;
            }
        });
        assertEquals(0, StandInServer.hp(NAME));
        GameDriver.press(GameDriver.FIRE);  // revive
        GameDriver.waitFor("back on the map", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == 30;
            }
        });
        assertTrue(StandInServer.requests().contains(1266));
        assertArrayEquals(new int[] {372, 372}, where());
        assertTrue(StandInServer.hp(NAME) > 1);
        assertEquals(StandInServer.hp(NAME), ((Number) GameDriver.get("HeroUnit.maxItemCap")).intValue());
    }

    @Test
    public void c_fightsTheMonsterUntilItDies() throws Exception {
        walkTo(468, 276);
        int hpBefore = StandInServer.hp(NAME);
        for (int i = 0; i < 30 && StandInServer.monsterHp() > 0; i++) {
            GameDriver.press(GameDriver.FIRE);
            GameDriver.frames(10);
        }
        assertEquals(0, StandInServer.monsterHp());
        List<Integer> requests = StandInServer.requests();
        assertTrue(requests.contains(2115));
        assertTrue(requests.contains(601));
        assertTrue("the monster hit back", StandInServer.hp(NAME) < hpBefore);
        GameDriver.frames(10);
        Object monster = null;
        for (Object unit : (java.util.Vector<?>) GameDriver.get("Actor.castles")) {
            if (GameDriver.get(unit, "id").equals(MONSTER)) {
                monster = unit;
            }
        }
        assertEquals(Byte.valueOf((byte) 0), GameDriver.get(monster, "count"));   // its health bar is empty
        assertEquals(Boolean.TRUE, GameDriver.get(monster, "active"));           // fallen: no longer drawn
        assertEquals(30, GameDriver.get("HeroUnit.exp"));                        // 619: the monster's experience
    }

    @Test
    public void d_duels() throws Exception {
        final int rival = StandInServer.bot("Rival");   // stands at the spawn (372, 372)
        final int me = (Integer) GameDriver.get(player(), "id");
        walkTo(468, 420);
        walkTo(396, 420);
        // challenge: target the rival, open the player options, choose Duel; the stand-in's bot accepts at once
        for (int i = 0; i < 4 && !Boolean.TRUE.equals(GameDriver.get("Settings2.visible")); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.chooseRow("Settings2.popupOptions", 108, "Settings2.popupCursor");
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(1), 5000);   // the countdown
        assertEquals(java.util.Arrays.asList(me + "-" + rival), StandInServer.duels());
        GameDriver.waitFor("the countdown drawn over the player", 3000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.get("HeroUnit.duelState").equals(1)
                        && (Integer) GameDriver.get("MenuRenderer.tickCounter") > 0;
            }
        });
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(2), 8000);   // fighting

        // leaving the arena for 10 s gives the duel up (order 5): lost
        GameDriver.hold(GameDriver.UP, 8);
        GameDriver.hold(GameDriver.LEFT, 12);
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(4), 20000);
        assertEquals("You lost the duel.", GameDriver.get(player(), "duelText"));
        assertTrue(StandInServer.duels().isEmpty());
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(0), 10000);  // the result drawn, the duel over

        // the rival challenges: the timed dialog (kind 3) asks; declined, then accepted
        StandInServer.botRequest("Rival", new StandInServer.Out(1260).i8(1).i32(rival).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", Integer.valueOf(3), 5000);
        GameDriver.select("GameScreen2.menuSelection", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("the rival to hear the decline (order 7)", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.duelOrdersHeard("Rival").contains(7);
            }
        });
        assertTrue(StandInServer.duels().isEmpty());

        StandInServer.botRequest("Rival", new StandInServer.Out(1260).i8(1).i32(rival).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", Integer.valueOf(3), 5000);
        GameDriver.select("GameScreen2.menuSelection", 0, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(1), 5000);
        assertEquals(java.util.Arrays.asList(rival + "-" + me), StandInServer.duels());
        assertTrue(StandInServer.duelOrdersHeard("Rival").contains(8));       // accepted

        // the rival leaves the arena (order 5): won; once the result is drawn his team invite (801) is asked, not
        // answered "busy", and accepted (809): a team
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(2), 8000);
        StandInServer.botRequest("Rival", new StandInServer.Out(1260).i8(5).i32(rival).i32(me));
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(4), 5000);
        assertEquals("You won the duel!", GameDriver.get(player(), "duelText"));
        GameDriver.waitFor("HeroUnit.duelState", Integer.valueOf(0), 10000);
        StandInServer.botRequest("Rival", new StandInServer.Out(800).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", Integer.valueOf(2), 5000);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("a team with the rival", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return StandInServer.party(NAME).contains("Rival");
            }
        });
    }
}
