/** Counts the attacks sent to the server (PacketDecoder.sendAttack). */
final class CombatStats {
    static int selected;
}
