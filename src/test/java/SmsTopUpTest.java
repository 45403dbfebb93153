import static org.junit.Assert.assertEquals;

import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.Test;

/** A top-up by SMS: nothing in the game starts one (see the README), so the public call NetworkClient.connect is made
 *  in the running game. SmsSender sends the text to the number over the sms:// connection (the stand-in in stubs/)
 *  and queues the address and the text; connect never asks it to wait for a reply, even when asked to. */
public class SmsTopUpTest {
    @Test
    public void theTopUpTextGoesToTheNumberAndNoReplyIsAwaited() throws Exception {
        GameDriver.boot();
        GameDriver.waitForScreen(5, 30000);
        Class.forName("NetworkClient", true, GameDriver.loader()).getMethod("connect", String.class, String.class,
                boolean.class).invoke(null, "10661234", "TOPUP 100 player7", true);
        final Vector<?> queue = (Vector<?>) GameDriver.get("NetworkClient.queue");
        GameDriver.waitFor("the text sent", 5000, new Callable<Boolean>() {
            public Boolean call() {
                return queue.size() == 2;
            }
        });
        GameDriver.frames(10);
        assertEquals("sms://10661234|TOPUP 100 player7", org.microemu.cldc.sms.Connection.sent.lastElement());
        assertEquals("sms://10661234", queue.elementAt(0));
        assertEquals("Content:TOPUP 100 player7", queue.elementAt(1));
        assertEquals(2, queue.size());
    }
}
