public final class Settings {
    public static String address = null;
}
