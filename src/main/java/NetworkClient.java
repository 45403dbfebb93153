/*
 * Starts sends through SmsSender, keeping at most one running, and offers a random token and a
 * synchronized string queue.
 */
import java.util.Vector;

import javax.microedition.io.Connection;

public final class NetworkClient {
  public static String serverAddress = ":3388";

  private static SmsSender connection;

  private static Vector queue = new Vector();

  public static void connect(String url, final String body, boolean bl) {
    // The connection of a running sender is closed first; errors from closing are only printed.
    if (connection != null) {
      try {
        ((Connection) connection.connection).close();
      } catch (Exception e) {
        e.printStackTrace();
      }
      connection = null;
    }
    connection = new SmsSender(url, body, false);
    connection.start();
  }

  // random token for a request (sendSession's 856 session id)
  public static int nextRandom() {
    return GameCanvas.nextRandom();
  }

  public static void enqueue(String str) {
    synchronized (queue) {
      queue.addElement(str);
    }
  }
}
