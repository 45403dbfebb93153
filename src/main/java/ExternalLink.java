/**
 * Opens a web page the server points to (opcode 3101) with
 * MIDlet.platformRequest. text is shown first; the game ends when the
 * phone has to close the MIDlet to open the page, or when exit is asked.
 */
final class ExternalLink {
    static void open(String text, String url, boolean exit) {
        if (text != null && text.length() > 0) {
            GameScreen2.showToast(text);
        }
        if (url == null || url.length() == 0 || CMidlet.s_midlet == null) {
            return;
        }
        try {
            if (CMidlet.s_midlet.platformRequest(url) || exit) {
                GameCanvas.runState = -1;
            }
        } catch (Exception e) {
            GameScreen2.showToast(url);
        }
    }
}
