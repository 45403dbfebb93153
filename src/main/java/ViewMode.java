/** The map view mode the server switched to (opcode 1126). */
final class ViewMode {
    static int current;

    static void set(int mode) {
        current = mode;
        GameScreen2.redrawState = 3;
    }
}
