public final class Config {
   public static int mode = 0;
   public static String serverUrl = "socket://203.0.113.10:28000";
   public static String backupServerUrl = "socket://203.0.113.11:30003";
   public static String clientVersion = "1.14.00";
}
