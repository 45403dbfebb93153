/**
 * Output to send at the end of a frame: pending asks the frame loop to
 * flush the connection, process() then marks it sent.
 */
final class Scheduler {
    static boolean pending;

    static void process() {
        pending = false;
    }
}
