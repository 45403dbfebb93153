/**
 * Reads packets for its socket thread in a loop, yielding between reads, until that thread's
 * active flag is cleared.
 */
final class UpdateThread extends Thread {
  private final SocketThread target;

  UpdateThread(SocketThread socketThread) {
    this.target = socketThread;
  }

  public final void run() {
    this.target.active = true;
    while (this.target.active) {
      this.target.readPacket();
      Thread.yield();
    }
    this.target.active = false;
  }
}
