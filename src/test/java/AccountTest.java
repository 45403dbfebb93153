import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The account jobs of the title menu and the login screen, one after another in one game: the help, about and
 *  settings rows; register (a wrong confirmation refused by the form); change password (259); the security code after
 *  wrong passwords (258 code 16 -> 263) with which the registered account logs in; account management (270, 272,
 *  274, 275); the guest account (4100 -> 4101, remember dialog -> log in). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {
    @BeforeClass
    public static void boot() throws Exception {
        GameDriver.boot();
    }

    @Test
    public void a_helpAboutAndSettingsRowsOpenAndClose() throws Exception {
        GameDriver.title(65);
        assertEquals(1, GameDriver.get("OptionsMenu.screen"));
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).startsWith("Basics"));
        GameDriver.press(GameDriver.RIGHT);
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).startsWith("Controls"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.get("OptionsMenu.screen"));

        GameDriver.title(66);
        assertEquals(2, GameDriver.get("OptionsMenu.screen"));
        assertTrue(((String) GameDriver.get("GameScreen2.entryText")).contains("Placeholder build"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.get("OptionsMenu.screen"));

        GameDriver.title(67);
        assertEquals(3, GameDriver.get("OptionsMenu.screen"));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        assertEquals(0, GameDriver.get("OptionsMenu.screen"));
        assertEquals(5, GameDriver.screen());
    }

    @Test
    public void b_registerRefusesAWrongConfirmationThenRegisters() throws Exception {
        GameDriver.title(13);
        Form form = form();
        GameDriver.submit(form, "player12", "secret12", "secret21");
        GameDriver.frames(2);
        assertFalse(GameDriver.display().getCurrent() instanceof Canvas); // the form's alert, then the form again
        assertFalse(StandInServer.requests().contains(256));
        GameDriver.submit(form, "player12", "secret12", "secret12");
        GameDriver.frames(2);
        GameDriver.waitFor("LoginScreen.userName", "player12", 5000); // the server's 1 (registered)
        assertEquals(9, GameDriver.screen());
        assertEquals(1, Collections.frequency(StandInServer.requests(), 256));
        GameDriver.press(GameDriver.SOFT_LEFT);
    }

    @Test
    public void c_changePasswordOnTheLoginScreen() throws Exception {
        GameDriver.select("LoginScreen.menuIndex", 5, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm("player12", "secret12", "newpw12", "newpw12");
        GameDriver.waitFor("LoginScreen.password", "newpw12", 5000); // the server's 260 (changed)
        assertTrue(StandInServer.requests().contains(259));
        GameDriver.press(GameDriver.SOFT_LEFT);
    }

    @Test
    public void d_afterWrongPasswordsTheSecurityCodeLogsIn() throws Exception {
        GameDriver.waitForScreen(9, 5000);
        password("wrong12");
        for (int i = 0; i < StandInServer.LOGIN_TRIES; i++) {
            GameDriver.select("LoginScreen.menuIndex", 3, GameDriver.UP, GameDriver.DOWN);
            GameDriver.press(GameDriver.FIRE);
            GameDriver.waitFor("GameScreen2.authToken", "Wrong account name or password", 5000);
            GameDriver.press(GameDriver.SOFT_LEFT);
        }
        password("newpw12");
        GameDriver.select("LoginScreen.menuIndex", 3, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm(StandInServer.securityCode("player12")); // the form for the code (258 code 16)
        GameDriver.waitForScreen(10, 10000);
        GameDriver.waitFor("GameMenu.mode", 13, 5000);
        assertEquals(1, ((Vector<?>) GameDriver.get("GameScreen2.listeners")).size());
        assertTrue(StandInServer.requests().contains(263));
        GameDriver.press(GameDriver.SOFT_RIGHT);
        GameDriver.waitForScreen(5, 5000);
    }

    @Test
    public void e_accountManagementSendsEachRequest() throws Exception {
        GameDriver.title(14);
        assertEquals(6, GameDriver.get("OptionsMenu.screen"));
        account(0, "Account player12 is now bound to phone 13800000012.", "player12", "newpw12", "newpw12", "13800000012");
        account(3, "The password of player12 was sent to phone 13800000012.", "player12");
        account(4, "How to change the phone of player12 was sent to phone 13800000012.", "player12");
        account(1, "Account player12 is no longer bound to a phone.", "player12", "newpw12", "newpw12");
        List<Integer> requests = StandInServer.requests();
        assertTrue(requests.indexOf(270) < requests.indexOf(274) && requests.indexOf(274) < requests.indexOf(275)
                && requests.indexOf(275) < requests.indexOf(272));
        GameDriver.tap(300, 70 + 5 * 36 + 5);   // a tap on the last row (back), drawn 36 pixels a row, selects it
        assertEquals(5, GameDriver.get("OptionsMenu.selection"));
        GameDriver.press(GameDriver.FIRE);
        assertEquals(0, GameDriver.get("OptionsMenu.screen"));
    }

    @Test
    public void f_guestAccountLogsInAfterTheRememberDialog() throws Exception {
        GameDriver.title(12);
        GameDriver.waitFor("GameScreen2.currentLevel2", 26, 5000); // "save the password of account guest1?"
        assertTrue(((String) GameDriver.get("LoginScreen.userName")).startsWith("guest"));
        GameDriver.press(GameDriver.FIRE);
        GameDriver.waitForScreen(10, 10000);
        GameDriver.waitFor("GameMenu.mode", 13, 5000);
        List<Integer> requests = StandInServer.requests();
        assertTrue(requests.lastIndexOf(4100) < requests.lastIndexOf(257));
        assertEquals(Boolean.TRUE, GameDriver.get("LoginScreen.rememberPassword"));
    }

    /** one row of the account menu: its form, the request, the server's answer on the screen */
    private static void account(int row, String answer, String... values) throws Exception {
        GameDriver.select("OptionsMenu.selection", row, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm(values);
        GameDriver.waitFor("GameScreen2.authToken", answer, 5000);
        GameDriver.press(GameDriver.SOFT_LEFT);
    }

    private static void password(String value) throws Exception {
        GameDriver.select("LoginScreen.menuIndex", 1, GameDriver.UP, GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.fillForm(value);
    }

    private static Form form() throws Exception {
        GameDriver.waitFor("a form", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return GameDriver.display().getCurrent() instanceof Form;
            }
        });
        return (Form) GameDriver.display().getCurrent();
    }

}
