/**
 * Connection through the operator's WAP proxy: the proxy asks for the
 * token (opcode 10000) and the client answers with it while proxyEnabled.
 */
final class NetConfig {
    static boolean proxyEnabled;
    static int proxyToken;
}
