/** Whether a castle battle is going on; cleared when the game is reset. */
final class CastleClash {
    static boolean state;
}
