/** The screen the upgrade payment form (InputForm form 54) was opened from. */
final class ScreenState {
    static int current;
}
