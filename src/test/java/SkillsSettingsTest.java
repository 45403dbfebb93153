import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Skills, quick slots, settings, sound and the in-game help, one after another in one game: the skill list from the
 *  server's 1220 (menu 2, command 25 -> state 56, the description 2505); a skill put in a quick slot from the list
 *  (state 59, saved with 1223); a setting changed and saved (menu 7, command 66 -> state 43, dialog kind 27 -> record
 *  3 and 2702); sound turned on and off there with no audio line; the help tabs (command 69 -> state 44) and the
 *  toasts of commands 10 and 34; after quitting and entering again the quick slot (2707) and the setting are back;
 *  in a team, Mend from the skill list opens the target picker (state 71), which uses it on the chosen mate (601). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkillsSettingsTest {
    static final int POWER_BLOW = 0x80000000 | 121; // class 1's second skill in a quick slot
    static byte lighting;

    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.boot();
        GameDriver.newCharacter("player17", "secret17", "Hero17");
    }

    /** the game menu (state 10) from the map, past a notice that may be open */
    static void openMenu() throws Exception {
        for (int i = 0; i < 3 && GameDriver.state() != 10; i++) {
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        assertEquals(10, GameDriver.state());
    }

    /** in the game menu: chooses each command by its number key (1-9 for the first nine rows) */
    static void choose(int... commands) throws Exception {
        for (int command : commands) {
            assertEquals(10, GameDriver.state());
            int[] entries = (int[]) GameDriver.get("GameScreen2.animationTiming");
            int index = 0;
            while (entries[index] != command) {
                index++;
            }
            GameDriver.press('1' + index);
        }
    }

    static byte[][] profiles() throws Exception {
        return (byte[][]) GameDriver.get("Tables.stateTable");
    }

    /** in the settings page (state 43, page 0): sets a setting of the current profile by fire and saves it (kind 27) */
    static void setSetting(int row, int value) throws Exception {
        GameDriver.select("OptionsMenu.searchIndex", row, GameDriver.UP, GameDriver.DOWN);
        int setting = ((int[]) GameDriver.get("OptionsMenu.lOrder"))[row];
        for (int i = 0; i < 4 && profiles()[1][setting] != value; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        assertEquals(value, profiles()[1][setting]);
        GameDriver.press(GameDriver.SOFT_LEFT);
        assertEquals(27, GameDriver.get("GameScreen2.currentLevel2")); // "save these settings?"
        GameDriver.press(GameDriver.FIRE);
        assertEquals(30, GameDriver.state());
    }

    @Test
    public void a_theSkillListShowsTheServersSkills() throws Exception {
        openMenu();
        choose(2, 25);
        assertEquals(56, GameDriver.state());
        Vector<?> items = (Vector<?>) GameDriver.get("ListScreen.items");
        assertEquals(3, items.size());
        assertEquals("Power blow", ((String[]) GameDriver.get(items.elementAt(1), "values"))[2]);
        final Object first = items.elementAt(0);
        GameDriver.waitFor("the skill's description", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return GameDriver.get(first, "label") != null;
            }
        });
        assertTrue(((String) GameDriver.get(first, "label")).startsWith("Strike: on the target in front"));
    }

    @Test
    public void b_aSkillGoesIntoAQuickSlot() throws Exception {
        GameDriver.press(GameDriver.DOWN, GameDriver.FIRE);                 // Power blow: its actions
        GameDriver.select("ListScreen.scroll", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);                                  // "Shortcut": the slot editor
        assertEquals(59, GameDriver.state());
        GameDriver.press(GameDriver.FIRE);                                  // slot 1: the skills
        GameDriver.select("EquipMenu.listIndex", 1, GameDriver.LEFT, GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_RIGHT, GameDriver.FIRE); // into the slot; done; save
        assertEquals(30, GameDriver.state());
        assertEquals(POWER_BLOW, ((int[][]) GameDriver.get("EquipMenu.slots"))[0][0]);
        GameDriver.waitFor("the slots at the server", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.requests().contains(1223);
            }
        });
    }

    @Test
    public void c_quickSlotActionsSwitchTheProfileAndAutoCombat() throws Exception {
        openMenu();
        choose(2, 26);                                                      // the slot editor
        assertEquals(59, GameDriver.state());
        GameDriver.press(GameDriver.DOWN, '#', '#');                        // slot 2; the actions tab
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.LEFT); // action 13: switch the profile
        assertEquals(13, GameDriver.get("EquipMenu.listIndex"));
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN);                 // into slot 2; slot 3
        GameDriver.press(GameDriver.FIRE, GameDriver.DOWN, GameDriver.LEFT, GameDriver.LEFT); // action 12: auto-combat
        GameDriver.press(GameDriver.FIRE, GameDriver.SOFT_RIGHT, GameDriver.FIRE);
        assertEquals(30, GameDriver.state());
        assertEquals(0x20000000 | 13, ((int[][]) GameDriver.get("EquipMenu.slots"))[0][1]);
        assertEquals(0x20000000 | 12, ((int[][]) GameDriver.get("EquipMenu.slots"))[0][2]);

        final int sent = java.util.Collections.frequency(StandInServer.requests(), 2702);
        GameDriver.press('2');
        assertEquals(Byte.valueOf((byte) 2), GameDriver.get("Tables.version"));
        GameDriver.press('3');
        assertEquals(Byte.valueOf((byte) 1), GameDriver.get("HeroUnit.autoMode"));
        GameDriver.press('2', '2');                                         // profiles 0, then 1 again
        assertEquals(Byte.valueOf((byte) 1), GameDriver.get("Tables.version"));
        GameDriver.waitFor("the profiles at the server", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return java.util.Collections.frequency(StandInServer.requests(), 2702) == sent + 3;
            }
        });
    }

    @Test
    public void d_aChangedSettingIsSaved() throws Exception {
        openMenu();
        choose(7, 66);
        assertEquals(43, GameDriver.state());
        lighting = (byte) ((profiles()[1][0] + 1) % 4);
        setSetting(0, lighting);
        assertTrue(StandInServer.requests().contains(2702));
        RecordStore store = RecordStore.openRecordStore("HTQY10006", false);
        assertEquals(lighting, store.getRecord(3)[13]);                     // profile 1, setting 0
        store.closeRecordStore();
    }

    @Test
    public void e_soundTurnsOnAndOffWithoutAnAudioLine() throws Exception {
        assertEquals(Boolean.TRUE, GameDriver.get("SoundManager.initialized"));
        openMenu();
        choose(7, 66);
        setSetting(7, 3);                                                   // sound and music
        assertEquals(Boolean.TRUE, GameDriver.get("SoundManager.soundEnabled"));
        assertEquals(Boolean.TRUE, GameDriver.get("SoundManager.musicEnabled"));
        GameDriver.frames(5);
        openMenu();
        choose(7, 66);
        setSetting(7, 0);                                                   // off
        assertEquals(Boolean.FALSE, GameDriver.get("SoundManager.soundEnabled"));
        assertEquals(Boolean.FALSE, GameDriver.get("SoundManager.musicEnabled"));
        GameDriver.frames(5);
        assertEquals(22, GameDriver.screen());
    }

    @Test
    public void f_theHelpTabsAndTheNotYetToasts() throws Exception {
        openMenu();
        choose(7, 69);
        assertEquals(44, GameDriver.state());
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).startsWith("Basics"));
        GameDriver.press(GameDriver.RIGHT);
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).startsWith("Controls"));
        GameDriver.press(GameDriver.RIGHT);
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).startsWith("About"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(30, GameDriver.state());

        openMenu();
        choose(8, 10);
        assertEquals("Not available yet", GameDriver.get("GameScreen2.authToken"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.set("GameScreen2.authToken", null);
        openMenu();
        choose(4, 33, 34);
        assertEquals("Not available yet", GameDriver.get("GameScreen2.authToken"));
        GameDriver.press(GameDriver.FIRE);
    }

    @Test
    public void g_theQuickSlotAndTheSettingAreBackAfterARestart() throws Exception {
        StandInServer.sendToTitle();
        GameDriver.waitForScreen(5, 30000);
        GameDriver.set("EquipMenu.slots", new int[2][8]);                   // what the game forgets on a restart
        profiles()[1][0] = (byte) ((lighting + 1) % 4);
        GameDriver.title(37);
        GameDriver.logIn();
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);                 // the character: enter the game
        GameDriver.waitForScreen(22, 20000);
        GameDriver.waitFor("the quick slots", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((int[][]) GameDriver.get("EquipMenu.slots"))[0][0] == POWER_BLOW;
            }
        });
        GameDriver.waitFor("the setting", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return profiles()[1][0] == lighting;
            }
        });
    }

    @Test
    public void h_theTargetPickerMendsATeamMate() throws Exception {
        GameDriver.closeMessages();
        StandInServer.bot("Buddy");                                         // stands at the spawn, wounded
        StandInServer.setHp("Buddy", 10);
        int me = (Integer) GameDriver.get(GameDriver.get("GameScreen2.player"), "id");
        StandInServer.botRequest("Buddy", new StandInServer.Out(800).i32(me));
        GameDriver.waitFor("GameScreen2.currentLevel2", Integer.valueOf(2), 5000);
        GameDriver.press(GameDriver.FIRE);                                  // his team invite (801) accepted (809)
        GameDriver.waitFor("the team", 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((Vector<?>) GameDriver.get("GameScreen2.lockedList")).size() == 1;
            }
        });
        openMenu();
        choose(2, 25);
        GameDriver.select("GameScreen2.entryCount", 2, GameDriver.UP, GameDriver.DOWN); // Mend
        GameDriver.press(GameDriver.FIRE, GameDriver.FIRE);                 // its actions; "Use": the target picker
        assertEquals(71, GameDriver.state());
        Vector<?> targets = (Vector<?>) GameDriver.get("Pet.menuEntries");
        assertEquals("Buddy", GameDriver.get(targets.lastElement(), "name"));
        GameDriver.select("Pet.cursor", targets.size() - 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitFor("Buddy mended (601 on him)", 10000, new Callable<Boolean>() {
            public Boolean call() {
                return StandInServer.hp("Buddy") > 10;
            }
        });
    }
}
