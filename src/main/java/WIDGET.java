/** Text of the server-driven widget (PacketDecoder stores it here). */
final class WIDGET {
    static String text;
}
