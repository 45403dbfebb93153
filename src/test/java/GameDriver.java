import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs CMidlet in MicroEmulator's Headless host in this JVM (default MIDlet class loader, RecordStore in memory)
 *  against the stand-in server, presses keys as a player would and reads the game's state black-box: the game's
 *  classes are MicroEmulator's instrumented copies, reached by reflection through the MIDlet's class loader. */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static ClassLoader loader;

    /** starts the stand-in on a free port, writes a JAD pointing Login-Server and Login-Server-WAP (its WAP gateway) at
     *  it, boots the MIDlet; in a second test of the class (one JVM) the game already runs: the stand-in sends it back
     *  to the title from the map, the right soft key from the character list */
    static void boot() throws Exception {
        if (loader != null) {
            StandInServer.sendToTitle();
            if (screen() == 10) {
                press(SOFT_RIGHT);
            }
            return;
        }
        System.setProperty("java.awt.headless", "true");
        int port = StandInServer.start(0);
        File jad = new File("target/standin-test.jad");
        FileOutputStream out = new FileOutputStream(jad);
        out.write(("MIDlet-Name: Phone RPG (test)\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\nMIDlet-1: Phone RPG, , CMidlet\n"
                + "MicroEdition-Configuration: CLDC-1.1\nMicroEdition-Profile: MIDP-2.0\n"
                + "Login-Server: socket://127.0.0.1:" + port + "\n"
                + "Login-Server-WAP: socket://127.0.0.1:" + StandInServer.wapPort() + "\n").getBytes("UTF-8"));
        out.close();
        Headless.main(new String[] {"--rms", "memory", "--logCallLocation", "false", "--device",
                "devices/landscape640/device.xml", "--propertiesjad", jad.getPath(), "CMidlet"});
        waitFor("the MIDlet to start", 20000, new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != null;
            }
        });
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    /** the MIDlet's class loader, where the game's classes live */
    static ClassLoader loader() {
        return loader;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(cls.getName() + "." + name);
    }

    private static Field field(String path) throws Exception {
        int dot = path.lastIndexOf('.');
        return field(Class.forName(path.substring(0, dot), true, loader), path.substring(dot + 1));
    }

    /** a static field of a game class, e.g. get("GameMenu.mode") */
    static Object get(String path) throws Exception {
        return field(path).get(null);
    }

    static void set(String path, Object value) throws Exception {
        field(path).set(null, value);
    }

    /** a field of a game object */
    static Object get(Object o, String name) throws Exception {
        return field(o.getClass(), name).get(o);
    }

    /** the screen id (GameScreen2.getCurrentScreen; methods of the game can't be invoked through its loader) */
    static int screen() throws Exception {
        return ((int[]) get("GameScreen2.counters"))[(Integer) get("GameScreen2.eventIndex")];
    }

    /** the in-game state on top of GameScreen2's state stack (30 the map, 10 the game menu, ...) */
    static int state() throws Exception {
        return ((int[]) get("GameScreen2.stateStack"))[((Number) get("GameScreen2.stateIndex")).intValue()];
    }

    /** in the game menu (state 10): chooses each command in turn by its command id */
    static void menu(int... commands) throws Exception {
        for (int command : commands) {
            if (state() != 10) {
                throw new AssertionError("no game menu for command " + command + " (state " + state() + ")");
            }
            chooseRow("GameScreen2.animationTiming", command, "GameScreen2.animationCol");
        }
    }

    /** closes with FIRE what covers the game: a message box (ItemGrid.message, e.g. the greeting on entering the
     *  map) and a notice (GameScreen2.authTime set, e.g. a server's system text) */
    static void closeMessages() throws Exception {
        for (int i = 0; i < 6 && (get("ItemGrid.message") != null || !Long.valueOf(0).equals(get("GameScreen2.authTime"))); i++) {
            press(FIRE);
        }
    }

    /** the Alert a form refused its input with is on display: dismisses it (its DISMISS command), back to the form */
    static void dismissAlert() throws Exception {
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) display().getCurrent();
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        ((CommandListener) listener.invoke(alert)).commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert);
        waitFor("the form again", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return display().getCurrent() instanceof Form;
            }
        });
    }

    static int frames() throws Exception {
        return (Integer) get("GameCanvas.frameCount");
    }

    /** lets the game run n frames (about 100 ms each); returns at once while a form is on display (no frames) */
    static void frames(int n) throws Exception {
        if (!(display().getCurrent() instanceof Canvas)) {
            return;
        }
        final int until = frames() + n;
        waitFor(n + " frames", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return frames() >= until || !(display().getCurrent() instanceof Canvas);
            }
        });
    }

    /** presses keys, each held for two frames and let go for one */
    static void press(int... keys) throws Exception {
        for (int key : keys) {
            display().keyPressed(key);
            frames(2);
            display().keyReleased(key);
            frames(1);
        }
    }

    /** the colour the phone's screen shows at (x, y) */
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        ((org.microemu.device.j2se.J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay())
                .getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** taps the touch screen at (x, y): held for two frames and let go for one */
    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        frames(2);
        display().pointerReleased(x, y);
        frames(1);
    }

    static void waitFor(String what, long ms, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    static void waitForScreen(final int id, long ms) throws Exception {
        waitFor("screen " + id, ms, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screen() == id;
            }
        });
    }

    /** moves a menu cursor (a static int field of the game) to an entry with the given keys */
    static void select(String cursor, int entry, int back, int forward) throws Exception {
        for (int i = 0; i < 20 && ((Number) get(cursor)).intValue() != entry; i++) {
            press(((Number) get(cursor)).intValue() < entry ? forward : back);
        }
        if (((Number) get(cursor)).intValue() != entry) {
            throw new AssertionError(cursor + " does not reach " + entry);
        }
    }

    static void waitFor(final String field, final Object value, long ms) throws Exception {
        waitFor(field + " = " + value, ms, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return value.equals(get(field));
            }
        });
    }

    /** chooses a row of the title menu (screen 5) by its text id once the server's rows (267) are there */
    static void title(int row) throws Exception {
        waitForScreen(5, 30000);
        waitFor("the title rows", 10000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return ((int[]) get("OptionsMenu.rows")).length > 4;
            }
        });
        chooseRow("OptionsMenu.rows", row, "OptionsMenu.cursor");
    }

    /** on the login screen: registers an account through the register form and closes the server's notice */
    static void register(String name, String password) throws Exception {
        waitForScreen(9, 5000);
        select("LoginScreen.menuIndex", 4, UP, DOWN);
        press(FIRE);
        fillForm(name, password, password);
        waitFor("GameScreen2.authTime", Long.valueOf(-1), 5000);
        press(SOFT_LEFT);
    }

    /** on the login screen: logs in, picks the first server and waits for the character list */
    static void logIn() throws Exception {
        waitForScreen(9, 5000);
        select("LoginScreen.menuIndex", 3, UP, DOWN);
        press(FIRE);
        waitForScreen(10, 10000);
        waitFor("GameMenu.mode", 13, 5000);
        press(FIRE);
        waitFor("GameMenu.mode", 0, 10000);
    }

    /** in the character list: creates a character (class 1, look 1, faction 1) in a free slot; the game enters the map */
    static void create(String name, int slot) throws Exception {
        select("GameMenu.selectedSlot", slot, LEFT, RIGHT);
        press(FIRE, FIRE, RIGHT, DOWN, RIGHT, DOWN, FIRE);
        fillForm(name);
        press(SOFT_LEFT);
        waitFor("GameMenu.mode", 19, 5000);
        press(RIGHT, FIRE);
        waitForScreen(22, 20000);
    }

    /** fills the text fields of the InputForm on display and chooses its first (OK) command */
    static void fillForm(String... values) throws Exception {
        waitFor("a form", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return display().getCurrent() instanceof Form;
            }
        });
        submit((Form) display().getCurrent(), values);
        waitFor("the game canvas", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return !(display().getCurrent() instanceof Form);
            }
        });
        frames(2);
    }

    /** fills the form's text fields and chooses its OK command (the form stays on display when it refuses them) */
    static void submit(Form form, String... values) throws Exception {
        for (int i = 0, v = 0; i < form.size() && v < values.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(values[v++]);
            }
        }
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(form)) {
            if (((Command) c).getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(form)).commandAction((Command) c, form);
            }
        }
    }

    static void waitForState(final int state) throws Exception {
        waitFor("state " + state, 5000, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return state() == state;
            }
        });
    }

    /** registers an account on the title menu, logs in and enters the map with a new character of class 0 (the row
     *  "switch account", 37, opens the login screen also when a test before in the JVM left an account saved) */
    static void newCharacter(String account, String password, String name) throws Exception {
        title(37);
        register(account, password);
        logIn();
        create(name, 0);
        frames(5);
    }

    /** in a menu whose rows are the int[] field rows: moves the cursor field to the row holding value and fires */
    static void chooseRow(String rows, int value, String cursor) throws Exception {
        int[] values = (int[]) get(rows);
        int index = 0;
        while (values[index] != value) {
            index++;
        }
        select(cursor, index, UP, DOWN);
        press(FIRE);
    }

    /** holds a key down for some frames, then lets it go */
    static void hold(int key, int frames) throws Exception {
        display().keyPressed(key);
        frames(frames);
        display().keyReleased(key);
        frames(3);
    }

    /** walks with a direction key until an NPC's menu opens (state 1: passing near it asks the server, 607) */
    static void walkToMenu(int key) throws Exception {
        for (int i = 0; i < 40 && state() != 1; i++) {
            hold(key, 2);
        }
        waitForState(1);
    }

    /** closes menus and screens with the right soft key, a few frames apart, until the map (state 30) is back */
    static void backToMap() throws Exception {
        for (int i = 0; i < 10 && state() != 30; i++) {
            press(SOFT_RIGHT);
            frames(5);
        }
        waitForState(30);
    }
}
