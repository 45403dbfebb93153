/**
 * Global settings held in mutable static fields, shared by the whole program.
 */
public final class Config {
   public static int mode = 0;
   public static String serverUrl = "socket://203.0.113.10:28000";
   public static String backupServerUrl = "socket://203.0.113.11:30003";
   public static String clientVersion = "1.14.00";
   // build information read at boot from the /oo resource (GameScreen2 screen 0)
   public static int version;
   public static String channel;
   public static String subChannel;
}
