/** Text the server sends about the current session/server (opcode 2xxx). */
final class SessionInfo {
    static String serverNote;
}
